/*
 * Lists every Android class whose fields are filled from the dependency graph, with one inject
 * overload per class. A caller obtains the implementation through RumbleApp.appComponent and
 * passes itself, as DispatchActivity does in onCreate. Kotlin picks the overload from the
 * argument's compile-time type. A subclass that has no overload of its own therefore resolves to
 * its nearest listed ancestor's method, which is declared only for that ancestor's type. Any new
 * activity, fragment or service that needs dependencies must be added here as its own overload.
 */
package com.nordavan.camera.di

import com.nordavan.camera.DispatchActivity
import com.nordavan.camera.data.UploadVideoService
import com.nordavan.camera.cashout.CashOutFragment
import com.nordavan.camera.recording.CameraFragment
import com.nordavan.camera.push.MaybeUploadTokenService
import com.nordavan.camera.push.MyFirebaseMessagingService
import com.nordavan.camera.ui.accountoverview.AccountOverviewActivity
import com.nordavan.camera.ui.galery.GalleryActivity
import com.nordavan.camera.ui.galery.GalleryFragment
import com.nordavan.camera.ui.galery.injector.BaseVideosFragment
import com.nordavan.camera.ui.login.LoginFragment
import com.nordavan.camera.ui.main.MainActivity
import com.nordavan.camera.ui.profile.ProfileFragment
import com.nordavan.camera.ui.profile.userconfirmation.UserConfirmationFragment
import com.nordavan.camera.ui.profile.userinfo.UserInfoFragment
import com.nordavan.camera.ui.register.RegisterFragment
import com.nordavan.camera.ui.rumblevideoplayer.RumbleVideoPlayerActivity
import com.nordavan.camera.ui.upload.UploadActivity
import com.nordavan.camera.ui.upload.licencing.LicenceFragment
import com.nordavan.camera.ui.upload.thumbnailpicker.ThumbnailPickerActivity
import com.nordavan.camera.ui.upload.videoinfo.VideoInfoFragment
import com.nordavan.camera.ui.videodetails.VideoDetailsActivity
import com.nordavan.camera.ui.videoplayer.VideoPlayerActivity

/**
 * Built by AppComponentFactory.builder() in RumbleApp from an AppModule and a NetworkModule, which
 * supply the objects these injections draw on.
 */
interface AppComponent {
    /**
     * Called in DispatchActivity.onCreate after super.onCreate and before
     * MaybeUploadTokenService.start, so fields are set before the service launch.
     */
    fun inject(dispatchActivity: DispatchActivity)
    fun inject(uploadVideoService: UploadVideoService)
    fun inject(cameraFragment: CameraFragment)
    fun inject(cashOutFragment: CashOutFragment)
    /**
     * Services are injected through the same graph as screens, so they share the same single
     * instances built by the component.
     */
    fun inject(maybeUploadTokenService: MaybeUploadTokenService)
    fun inject(myFirebaseMessagingService: MyFirebaseMessagingService)
    fun inject(accountOverviewActivity: AccountOverviewActivity)
    fun inject(galleryActivity: GalleryActivity)
    fun inject(galleryFragment: GalleryFragment)
    /**
     * A base type from the injector package. Subclasses calling inject(this) land here unless they
     * get their own overload.
     */
    fun inject(baseVideosFragment: BaseVideosFragment)
    fun inject(loginFragment: LoginFragment)
    fun inject(mainActivity: MainActivity)
    fun inject(profileFragment: ProfileFragment)
    fun inject(userConfirmationFragment: UserConfirmationFragment)
    fun inject(userInfoFragment: UserInfoFragment)
    fun inject(registerFragment: RegisterFragment)
    fun inject(rumbleVideoPlayerActivity: RumbleVideoPlayerActivity)
    fun inject(uploadActivity: UploadActivity)
    fun inject(licenceFragment: LicenceFragment)
    fun inject(thumbnailPickerActivity: ThumbnailPickerActivity)
    fun inject(videoInfoFragment: VideoInfoFragment)
    fun inject(videoDetailsActivity: VideoDetailsActivity)
    fun inject(videoPlayerActivity: VideoPlayerActivity)
}
