/*
 * Reads the whole response body as a string and logs it. The text FALSE, in any letter case,
 * becomes an error carrying that text. Any other text passes on unchanged as the merge result.
 */
package com.nordavan.camera.data

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import okhttp3.ResponseBody
import timber.log.Timber

internal class MergeResponseParser : Function<ResponseBody, SingleSource<out String>> {
    override fun apply(it: ResponseBody): SingleSource<out String> {
        val result = it.string().also {
            Timber.d("mergeAndSubmitFormSingle $it")
        }
        return if (result.equals("FALSE", true))
            Single.error<String>(Exception(result))
        else Single.just(result)
    }

    companion object {
        val PARSER = MergeResponseParser()
    }
}
