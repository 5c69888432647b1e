/*
 * Writes a CashOutFragment's presenter and account repository fields directly, one injection
 * method per dependency.
 */
package com.nordavan.camera.cashout;

import com.nordavan.camera.data.account.AccountRepository;

public final class ViewInjector {
  public static void injectPresenter(CashOutFragment instance, CashOutPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectAccountOverviewStore(CashOutFragment instance, AccountRepository accountOverviewStore) {
    instance.accountOverviewStore = accountOverviewStore;
  }
}
