package com.nordavan.camera.data.account

import com.nordavan.camera.data.remote.ApiService
import com.nordavan.camera.ui.profile.userinfo.AccountOverviewUiModel
import d.c.a.a.d_2
import io.reactivex.Completable
import io.reactivex.Observable

class AccountRepository(
        private val api: ApiService,
        private val preference: d_2<AccountOverviewDto>,
        private val mapper: AccountOverviewMapper
) {

    /**
     * Carries no data; callers read the overview through observeAccountOverview.
     */
    fun refreshAccountOverview(): Completable {
        return api.accountOverview()
                .b {
                    preference.set(it)
                }
                .c()
    }

    /**
     * UI models are built from values held in preference, not taken from the api directly.
     */
    fun observeAccountOverview(): Observable<AccountOverviewUiModel> {
        return preference
                .a()
                .d {
                    mapper.toPresentationModel(it)
                }
    }
}
