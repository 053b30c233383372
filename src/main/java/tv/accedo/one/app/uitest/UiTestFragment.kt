/*
 * An empty HiltFragment subclass with no members, opted in to FlowPreview APIs.
 */
package tv.accedo.one.app.uitest

import app.ui.hilt.HiltFragment
import kotlinx.coroutines.FlowPreview

@FlowPreview
class UiTestFragment : HiltFragment()
