/*
 * Lists the app's locales as radio options, each titled with its endonym and valued with its code.
 * The list is built once per holder on first use. Every item gets the same list.
 */
package app.more

import android.view.ViewGroup
import app.user.PreferencesDataStore
import billing.ConfigRepository
import tv.accedo.one.core.model.config.MoreItem

class OptionsHolder(
    parent: ViewGroup,
    configRepository: ConfigRepository,
    preferencesDataStore: PreferencesDataStore,
) : RadioGroupItemHolder(parent, preferencesDataStore) {

    override fun getOptions(item: MoreItem): List<MoreItem.Option> = optionList

    /**
     * Lazy, so the config is read on the first getOptions call; a null locale list yields no
     * options.
     */
    val optionList by lazy {
        configRepository.getLocales().locales.orEmpty().map { locale ->
            MoreItem.Option(title = locale.endonym, value = locale.code)
        }
    }
}
