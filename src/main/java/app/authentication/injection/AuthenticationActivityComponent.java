/*
 * Interface with a single method, inject, which takes an AuthenticationActivity and returns
 * nothing.
 */
package app.authentication.injection;

import tv.accedo.one.app.authentication.AuthenticationActivity;

public interface AuthenticationActivityComponent {
  void inject(AuthenticationActivity authenticationActivity);
}
