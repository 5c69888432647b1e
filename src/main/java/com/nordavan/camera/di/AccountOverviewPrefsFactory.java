package com.nordavan.camera.di;

import com.nordavan.camera.data.account.AccountOverviewDto;

/**
 * Supplies the account overview preference from AppModule, asking the module again on every get().
 */
public final class AccountOverviewPrefsFactory implements dagger.internal.Factory<com.f2prateek.rx.preferences2.Preference<AccountOverviewDto>> {
  private final AppModule module;

  public AccountOverviewPrefsFactory(AppModule module) {
    this.module = module;
  }

  public static AccountOverviewPrefsFactory create(AppModule module) {
    return new AccountOverviewPrefsFactory(module);
  }

  /**
   * Static so the component can call the module without creating this factory. The result is
   * passed to Preconditions.checkNotNull along with the non-null message.
   */
  public static com.f2prateek.rx.preferences2.Preference<AccountOverviewDto> provideAccountOverviewPrefs(AppModule instance) {
    return dagger.internal.Preconditions.checkNotNull(instance.provideAccountOverviewPrefs(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public com.f2prateek.rx.preferences2.Preference<AccountOverviewDto> get() {
    return provideAccountOverviewPrefs(module);
  }
}
