/*
 * Fetches the account summary from the API, stores it in a preference, and exposes that preference
 * as a stream of display models, so a refresh reaches observers only through the stored value.
 */
package com.nordavan.camera.data.account

import com.nordavan.camera.data.remote.ApiService
import com.nordavan.camera.ui.profile.userinfo.AccountOverviewUiModel
import com.f2prateek.rx.preferences2.Preference
import io.reactivex.Completable
import io.reactivex.Observable

class AccountRepository(
        private val api: ApiService,
        private val preference: Preference<AccountOverviewDto>,
        private val mapper: AccountOverviewMapper
) {

    fun refreshAccountOverview(): Completable {
        return api.getAccountOverview()
                .doOnSuccess {
                    preference.set(it)
                }
                .ignoreElement()
    }

    fun observeAccountOverview(): Observable<AccountOverviewUiModel> {
        return preference
                .asObservable()
                .map {
                    mapper.toPresentationModel(it)
                }
    }
}
