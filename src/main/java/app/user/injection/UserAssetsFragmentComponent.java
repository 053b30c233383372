/*
 * Component contract that HiltUserAssetsFragment casts its generated component to before injecting
 * itself.
 */
package app.user.injection;

import tv.accedo.one.app.user.UserAssetsFragment;

public interface UserAssetsFragmentComponent {

    void inject(UserAssetsFragment fragment);
}
