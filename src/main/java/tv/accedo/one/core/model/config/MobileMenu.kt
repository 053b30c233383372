/*
 * Serializable mobile menu settings; the focus style defaults to BOX when the field is absent.
 */
package tv.accedo.one.core.model.config

import kotlinx.serialization.Serializable

@Serializable
data class MobileMenu(val focusStyle: MenuConfig.FocusStyle = MenuConfig.FocusStyle.BOX,)
