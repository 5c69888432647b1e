/*
 * Writes an AccountRepository into the activity's accountOverviewStore field and a UserPreferences
 * into its userStore field, one field per method, so both fields must stay non-private.
 */
package com.nordavan.camera.ui.accountoverview;

import com.nordavan.camera.data.account.AccountRepository;
import com.nordavan.camera.data.address.UserPreferences;

public final class AccountOverviewActivity_MembersInjector {
   public static void injectAccountOverviewStore(AccountOverviewActivity activity, AccountRepository accountOverviewStore) {
      activity.accountOverviewStore = accountOverviewStore;
   }

   public static void injectUserStore(AccountOverviewActivity activity, UserPreferences userStore) {
      activity.userStore = userStore;
   }
}
