package com.nordavan.camera.di;

import com.nordavan.camera.data.account.AccountOverviewDto;

/**
 * Supplies the account overview preference from AppModule, asking the module again on every get().
 */
public final class AccountOverviewPrefsFactory implements e.c.b<d.c.a.a.d_2<AccountOverviewDto>> {
  private final AppModule module;

  public AccountOverviewPrefsFactory(AppModule module) {
    this.module = module;
  }

  public static AccountOverviewPrefsFactory create(AppModule module) {
    return new AccountOverviewPrefsFactory(module);
  }

  /**
   * Static so the component can call the module without creating this factory. The result is
   * passed to e.c.c_2.a along with the non-null message.
   */
  public static d.c.a.a.d_2<AccountOverviewDto> provideAccountOverviewPrefs(AppModule instance) {
    return e.c.c_2.a(instance.provideAccountOverviewPrefs(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public d.c.a.a.d_2<AccountOverviewDto> get() {
    return provideAccountOverviewPrefs(module);
  }
}
