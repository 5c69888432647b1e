/*
 * Builds and holds the app's object graph: the Builder checks that both modules are set, the
 * constructor calls initialize() to wire cached providers, and each public inject() fills an
 * activity, fragment or service through a matching private injectMembers overload. Providers
 * stored in fields are wrapped by DoubleCheck, so each yields one instance per component, made on
 * its first get(). The private factory methods such as videoRepository() or userMapper() are not
 * cached and build a new object on every call, though those objects share the cached singletons
 * underneath. Nothing beyond the providers is built until an inject() call runs.
 */
package com.nordavan.camera.di;

import android.content.ContentResolver;

import com.google.gson.Gson;
import com.nordavan.camera.DispatchActivity;
import com.nordavan.camera.RumbleApp;
import com.nordavan.camera.data.FirstStartPreferences;
import com.nordavan.camera.data.PersistentCookieJar;
import com.nordavan.camera.data.PersistentCookieJarFactory;
import com.nordavan.camera.data.ServerPreferences;
import com.nordavan.camera.data.UploadVideoService;
import com.nordavan.camera.data.VideoRepository;
import com.nordavan.camera.data.account.AccountOverviewDto;
import com.nordavan.camera.data.account.AccountRepository;
import com.nordavan.camera.data.account.AccountOverviewMapper;
import com.nordavan.camera.data.address.UserPreferencesFactory;
import com.nordavan.camera.data.address.UserPreferences;
import com.nordavan.camera.data.country.CountryStore;
import com.nordavan.camera.data.db.MediaFileDao;
import com.nordavan.camera.data.db.MediaFileMapper;
import com.nordavan.camera.data.db.RumbleDatabase;
import com.nordavan.camera.data.di.UploadPreferencesFactory;
import com.nordavan.camera.data.di.MediaFileRepository;
import com.nordavan.camera.data.di.MediaFileRepositoryFactory;
import com.nordavan.camera.data.di.UploadPreferences;
import com.nordavan.camera.data.mapper.AddressMapper;
import com.nordavan.camera.data.mapper.UserMapper;
import com.nordavan.camera.data.remote.ApiService;
import com.nordavan.camera.data.remote.ErrorParser;
import com.nordavan.camera.data.remote.UploadService;
import com.nordavan.camera.data.response.ErrorBodyTransformer;
import com.nordavan.camera.cashout.CashOutFragment;
import com.nordavan.camera.cashout.CashOutPresenter;
import com.nordavan.camera.cashout.ViewInjector;
import com.nordavan.camera.push.MaybeUploadTokenService;
import com.nordavan.camera.push.MaybeUploadTokenService_MembersInjector;
import com.nordavan.camera.push.MyFirebaseMessagingService;
import com.nordavan.camera.push.MyFirebaseMessagingService_MembersInjector;
import com.nordavan.camera.recording.CameraFragment;
import com.nordavan.camera.recording.CameraFragmentMembersInjector;
import com.nordavan.camera.ui.accountoverview.AccountOverviewActivity;
import com.nordavan.camera.ui.accountoverview.AccountOverviewActivity_MembersInjector;
import com.nordavan.camera.ui.galery.GalleryActivity;
import com.nordavan.camera.ui.galery.GalleryActivity_MembersInjector;
import com.nordavan.camera.ui.galery.GalleryFragment;
import com.nordavan.camera.ui.galery.GalleryFragment_MembersInjector;
import com.nordavan.camera.ui.galery.injector.BaseVideosFragment;
import com.nordavan.camera.ui.galery.injector.GalleryMembersInjector;
import com.nordavan.camera.ui.login.LoginFragment;
import com.nordavan.camera.ui.login.LoginFragmentMembersInjector;
import com.nordavan.camera.ui.login.LoginPresenter;
import com.nordavan.camera.ui.main.MainActivity;
import com.nordavan.camera.ui.main.MainActivityMembersInjector;
import com.nordavan.camera.ui.profile.ProfileFragment;
import com.nordavan.camera.ui.profile.ProfileFragmentMembersInjector;
import com.nordavan.camera.ui.profile.ProfilePresenter;
import com.nordavan.camera.ui.profile.userconfirmation.UserConfirmationFragment;
import com.nordavan.camera.ui.profile.userconfirmation.UserConfirmationFragmentInjector;
import com.nordavan.camera.ui.profile.userconfirmation.UserConfirmationPresenter;
import com.nordavan.camera.ui.profile.userconfirmation.UserFieldMapper;
import com.nordavan.camera.ui.profile.userinfo.UserInfoFragment;
import com.nordavan.camera.ui.profile.userinfo.UserInfoFragmentInjector;
import com.nordavan.camera.ui.profile.userinfo.UserInfoPresenter;
import com.nordavan.camera.ui.register.RegisterFragment;
import com.nordavan.camera.ui.register.RegisterFragmentInjector;
import com.nordavan.camera.ui.register.RegisterPresenter;
import com.nordavan.camera.ui.rumblevideoplayer.DeleteVideoPresenter;
import com.nordavan.camera.ui.rumblevideoplayer.RumbleVideoPlayerActivity;
import com.nordavan.camera.ui.rumblevideoplayer.RumbleVideoPlayerActivityInjector;
import com.nordavan.camera.ui.upload.UploadActivity;
import com.nordavan.camera.ui.upload.UploadActivityInjector;
import com.nordavan.camera.ui.upload.UploadPresenter;
import com.nordavan.camera.ui.upload.licencing.LicenceFragment;
import com.nordavan.camera.ui.upload.licencing.LicenceFragmentInjector;
import com.nordavan.camera.ui.upload.licencing.LicencePresenter;
import com.nordavan.camera.ui.upload.thumbnailpicker.ThumbnailPickerActivity;
import com.nordavan.camera.ui.upload.thumbnailpicker.ThumbnailPickerActivityInjector;
import com.nordavan.camera.ui.upload.thumbnailpicker.ThumbnailPickerPresenter;
import com.nordavan.camera.ui.upload.videoinfo.VideoInfoFragment;
import com.nordavan.camera.ui.upload.videoinfo.VideoInfoFragmentInjector;
import com.nordavan.camera.ui.upload.videoinfo.VideoInfoPresenter;
import com.nordavan.camera.ui.upload.videoinfo.VideoInfoPresenterFactory;
import com.nordavan.camera.ui.upload.videoinfo.VideoInfoPresenterInjector;
import com.nordavan.camera.ui.videodetails.VideoDetailsActivity;
import com.nordavan.camera.ui.videodetails.VideoDetailsActivityInjector;
import com.nordavan.camera.ui.videodetails.VideoDetailsPresenter;
import com.nordavan.camera.ui.videoplayer.VideoPlayerActivity;
import com.nordavan.camera.ui.videoplayer.VideoPlayerActivityInjector;
import com.nordavan.camera.ui.videoplayer.VideoPlayerPresenter;
import com.nordavan.camera.utils.StreamProvider;
import com.nordavan.camera.data.UploadVideoMembersInjector;

import okhttp3.OkHttpClient;

import java.text.DateFormat;

public final class AppComponentFactory implements AppComponent {
  /**
   * After construction this is read only by countryStore(), which asks it for an AssetManager on
   * every call.
   */
  private final AppModule module;

  /**
   * Cached app instance at the root of most chains wired in initialize(), including the
   * preferences, cookie jar, upload preferences, database and HTTP client.
   */
  private javax.inject.Provider<RumbleApp> appProvider;

  private javax.inject.Provider<com.f2prateek.rx.preferences2.RxSharedPreferences> rxSharedPreferencesProvider;

  private javax.inject.Provider<Gson> gsonProvider;

  private javax.inject.Provider<PersistentCookieJar> cookieJarProvider;

  private javax.inject.Provider<UserPreferences> userPreferencesProvider;

  private javax.inject.Provider<com.squareup.sqlbrite3.SqlBrite> sqlBriteProvider;

  private javax.inject.Provider<ContentResolver> contentResolverProvider;

  private javax.inject.Provider<com.squareup.sqlbrite3.BriteContentResolver> briteContentResolverProvider;

  private javax.inject.Provider<UploadPreferences> uploadPreferencesProvider;

  private javax.inject.Provider<RumbleDatabase> databaseProvider;

  private javax.inject.Provider<MediaFileDao> mediaFileDaoProvider;

  /**
   * Used outside initialize() by dateFormat() and errorParser(), which ask the module again on
   * each call because no provider field caches their results.
   */
  private final NetworkModule networkModule;

  private javax.inject.Provider<okhttp3.OkHttpClient> httpClientProvider;

  private javax.inject.Provider<retrofit2.Retrofit> retrofitProvider;

  private javax.inject.Provider<ApiService> apiServiceProvider;

  private javax.inject.Provider<StreamProvider> streamProviderProvider;

  /**
   * One Preference instance is shared by every AccountRepository that accountRepository() creates.
   */
  private javax.inject.Provider<com.f2prateek.rx.preferences2.Preference<AccountOverviewDto>> accountOverviewPrefsProvider;

  private javax.inject.Provider<UploadService> uploadServiceProvider;

  /**
   * Shared by the licence, thumbnail and upload presenters and by UploadActivity and
   * ThumbnailPickerActivity, so all of them work on the same repository instance.
   */
  private javax.inject.Provider<MediaFileRepository> mediaFileRepositoryProvider;

  /**
   * The only way to create the component, since both this class's constructor and the Builder
   * constructor are private.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builds a new repository per call, so AccountOverviewActivity, CashOutFragment and each
   * ProfilePresenter get separate repositories backed by the same cached ApiService and account
   * preference.
   */
  private AccountRepository accountRepository() {
    return new AccountRepository(apiServiceProvider.get(), accountOverviewPrefsProvider.get(), new AccountOverviewMapper());
  }

  private CashOutPresenter cashOutPresenter() {
    // The error transformer here is built fresh on every call, with its own ErrorParser and JSON
    // parser.
    return new CashOutPresenter(apiServiceProvider.get(), errorBodyTransformer(), userPreferencesProvider.get(), streamProviderProvider.get());
  }

  private CountryStore countryStore() {
    // Not cached: each call makes a new store and asks the module for an AssetManager through the
    // static provider method instead of a provider field.
    return new CountryStore(AssetManagerFactory.provideAssetManager(module), gsonProvider.get());
  }

  private DateFormat dateFormat() {
    // No provider field holds this result, so every call asks the network module again, passing
    // the cached app.
    return DateFormatFactory.provideDateFormat(networkModule, appProvider.get());
  }

  /**
   * A new wrapper per call around the one cached app, so every injected screen or service holds
   * its own FirstStartPreferences object.
   */
  private FirstStartPreferences firstStartPreferences() {
    return new FirstStartPreferences(appProvider.get());
  }

  /**
   * Built per call around a JSON parser freshly requested from the network module;
   * errorBodyTransformer() is its only caller.
   */
  private ErrorParser errorParser() {
    return new ErrorParser(JsonParserFactory.provideJsonParser(networkModule));
  }

  private LicencePresenter licencePresenter() {
    return new LicencePresenter(mediaFileRepositoryProvider.get(), firstStartPreferences());
  }

  private LoginPresenter loginPresenter() {
    // The cookie jar passed here is the same cached instance the HTTP client was built with in
    // initialize(), so this presenter and the network layer share one jar.
    return new LoginPresenter(apiServiceProvider.get(), streamProviderProvider.get(), userMapper(), userPreferencesProvider.get(), gsonProvider.get(), cookieJarProvider.get());
  }

  private ProfilePresenter profilePresenter() {
    // Pulls in a fresh userMapper() and accountRepository(), each with new sub-objects, alongside
    // the cached API, scheduler provider and user preferences.
    return new ProfilePresenter(apiServiceProvider.get(), streamProviderProvider.get(), userMapper(), userPreferencesProvider.get(), accountRepository());
  }

  private RegisterPresenter registerPresenter() {
    return new RegisterPresenter(apiServiceProvider.get(), streamProviderProvider.get(), userMapper(), userPreferencesProvider.get(), cookieJarProvider.get());
  }

  private DeleteVideoPresenter deleteVideoPresenter() {
    // Gets its own new VideoRepository, separate from any other repository injected into the same
    // screen.
    return new DeleteVideoPresenter(videoRepository(), userPreferencesProvider.get(), streamProviderProvider.get());
  }

  private ServerPreferences serverPreferences() {
    // New per call; UploadVideoService, VideoInfoFragment, its presenter and
    // ThumbnailPickerActivity each receive a distinct ServerPreferences.
    return new ServerPreferences(appProvider.get());
  }

  private ThumbnailPickerPresenter thumbnailPickerPresenter() {
    return new ThumbnailPickerPresenter(mediaFileRepositoryProvider.get());
  }

  private ErrorBodyTransformer errorBodyTransformer() {
    return new ErrorBodyTransformer(errorParser());
  }

  private UserMapper userMapper() {
    // Each mapper gets its own new CountryStore, since countryStore() is not cached.
    return new UserMapper(countryStore());
  }

  private UserConfirmationPresenter userConfirmationPresenter() {
    // Takes ten dependencies; userMapper() and the final countryStore() argument each build a
    // separate CountryStore, so this presenter ends up with two store instances, and dateFormat()
    // asks the network module again.
    return new UserConfirmationPresenter(userPreferencesProvider.get(), apiServiceProvider.get(), errorBodyTransformer(), streamProviderProvider.get(), new AddressMapper(), userMapper(), gsonProvider.get(), dateFormat(), new UserFieldMapper(), countryStore());
  }

  private UserInfoPresenter userInfoPresenter() {
    return new UserInfoPresenter(apiServiceProvider.get(), streamProviderProvider.get(), userPreferencesProvider.get(), cookieJarProvider.get());
  }

  private VideoDetailsPresenter videoDetailsPresenter() {
    return new VideoDetailsPresenter(videoRepository(), streamProviderProvider.get());
  }

  private VideoInfoPresenter videoInfoPresenter() {
    // Built in two steps: the factory method supplies the constructor dependencies, then
    // injectVideoInfoPresenter() sets the upload API and server store as members, so those two are
    // present only after construction has finished.
    VideoInfoPresenter instance = VideoInfoPresenterFactory.createPresenter(apiServiceProvider.get(), streamProviderProvider.get(), userMapper(), mediaFileRepositoryProvider.get(), userPreferencesProvider.get());
    return injectVideoInfoPresenter(instance);
  }

  private VideoPlayerPresenter videoPlayerPresenter() {
    return new VideoPlayerPresenter(videoRepository(), streamProviderProvider.get());
  }

  private UploadPresenter uploadPresenter() {
    // Receives the cached MediaFileRepository, the same one UploadActivity also gets directly.
    return new UploadPresenter(mediaFileRepositoryProvider.get());
  }

  private VideoRepository videoRepository() {
    // A new repository per call on top of the cached resolver, upload preferences, DAO, API and
    // Gson, plus a fresh MediaFileMapper; for example RumbleVideoPlayerActivity gets one directly
    // and another inside its DeleteVideoPresenter, two distinct objects.
    return new VideoRepository(appProvider.get(), briteContentResolverProvider.get(), uploadPreferencesProvider.get(), mediaFileDaoProvider.get(), apiServiceProvider.get(), gsonProvider.get(), new MediaFileMapper());
  }

  /**
   * Called only from Builder.build() after both modules are checked; all providers are wired
   * before the constructor returns.
   */
  private AppComponentFactory(AppModule module, NetworkModule networkModuleParam) {
    this.module = module;
    this.networkModule = networkModuleParam;
    initialize(module, networkModuleParam);

  }

  /**
   * Order matters: each factory captures the provider fields passed to it at this moment, so a
   * field used as an argument must be assigned on an earlier line or that factory would hold null.
   * DoubleCheck makes each provider build its value once, on the first get(), and return the same
   * object afterwards.
   */
  private void initialize(final AppModule module, final NetworkModule networkModuleParam) {
    // Assigned first because the preferences, cookie jar, upload preferences, database and HTTP
    // client factories below all take it.
    this.appProvider = dagger.internal.DoubleCheck.provider(RumbleAppFactory.create(module));
    this.rxSharedPreferencesProvider = dagger.internal.DoubleCheck.provider(RxSharedPreferencesFactory.create(module, appProvider));
    this.gsonProvider = dagger.internal.DoubleCheck.provider(GsonFactory.create(networkModuleParam));
    // Needs both the app and Gson providers, so it follows them; UserPreferences and the HTTP
    // client below in turn need this jar.
    this.cookieJarProvider = dagger.internal.DoubleCheck.provider(PersistentCookieJarFactory.create(appProvider, gsonProvider));
    this.userPreferencesProvider = dagger.internal.DoubleCheck.provider(UserPreferencesFactory.create(rxSharedPreferencesProvider, gsonProvider, cookieJarProvider));
    this.sqlBriteProvider = dagger.internal.DoubleCheck.provider(SqlBriteFactory.create(module));
    this.contentResolverProvider = dagger.internal.DoubleCheck.provider(ContentResolverFactory.create(module));
    // Needs the SqlBrite and ContentResolver providers, which is why those two are assigned just
    // before it.
    this.briteContentResolverProvider = dagger.internal.DoubleCheck.provider(BriteContentResolverFactory.create(module, sqlBriteProvider, contentResolverProvider));
    this.uploadPreferencesProvider = dagger.internal.DoubleCheck.provider(UploadPreferencesFactory.create(appProvider));
    this.databaseProvider = dagger.internal.DoubleCheck.provider(DatabaseFactory.create(module, appProvider));
    // Depends on the database provider above; since both are cached, every DAO consumer works
    // against the same database object.
    this.mediaFileDaoProvider = dagger.internal.DoubleCheck.provider(DaoFactory.create(module, databaseProvider));
    // Gets the same cached cookie jar that LoginPresenter, RegisterPresenter and UserInfoPresenter
    // receive, so requests and those presenters use one jar.
    this.httpClientProvider = dagger.internal.DoubleCheck.provider(ApiClientFactory.create(networkModuleParam, appProvider, cookieJarProvider));
    // Retrofit is built over the cached client and Gson, and the API service below over this
    // Retrofit; the three form one chain, each created once.
    this.retrofitProvider = dagger.internal.DoubleCheck.provider(RetrofitFactory.create(networkModuleParam, httpClientProvider, gsonProvider));
    this.apiServiceProvider = dagger.internal.DoubleCheck.provider(ApiServiceFactory.create(networkModuleParam, retrofitProvider));
    this.streamProviderProvider = dagger.internal.DoubleCheck.provider(SchedulerProviderFactory.create(networkModuleParam));
    this.accountOverviewPrefsProvider = dagger.internal.DoubleCheck.provider(AccountOverviewPrefsFactory.create(module));
    // Shares the one Retrofit and HTTP client with the API service rather than building its own.
    this.uploadServiceProvider = dagger.internal.DoubleCheck.provider(UploadServiceFactory.create(networkModuleParam, retrofitProvider, httpClientProvider));
    // Takes no arguments; DoubleCheck still limits it to one repository per component.
    this.mediaFileRepositoryProvider = dagger.internal.DoubleCheck.provider(MediaFileRepositoryFactory.getInstance());
  }

  /**
   * Each injectMembers overload calls the per-type injector for every member and returns the same
   * instance; here MainActivity gets the cached UserPreferences but a new FirstStartPreferences
   * and VideoRepository.
   */
  private MainActivity injectMembers(MainActivity instance) {
    MainActivityMembersInjector.injectUserStore(instance, userPreferencesProvider.get());
    MainActivityMembersInjector.injectFirstStartStore(instance, firstStartPreferences());
    MainActivityMembersInjector.injectRepository(instance, videoRepository());
    return instance;
  }

  private LoginFragment injectMembers(LoginFragment instance) {
    LoginFragmentMembersInjector.injectPresenter(instance, loginPresenter());
    return instance;
  }

  private RegisterFragment injectMembers(RegisterFragment instance) {
    // The presenter and the fragment each hold a separate FirstStartPreferences; the presenter's
    // cookie jar is the shared cached one.
    RegisterFragmentInjector.injectPresenter(instance, registerPresenter());
    RegisterFragmentInjector.injectFirstStartStore(instance, firstStartPreferences());
    return instance;
  }

  private ProfileFragment injectMembers(ProfileFragment instance) {
    // profilePresenter() builds its own account repository, so this fragment's presenter does not
    // share one with CashOutFragment or AccountOverviewActivity.
    ProfileFragmentMembersInjector.injectPresenter(instance, profilePresenter());
    ProfileFragmentMembersInjector.injectFirstStartStore(instance, firstStartPreferences());
    return instance;
  }

  private GalleryActivity injectMembers(GalleryActivity instance) {
    GalleryActivity_MembersInjector.injectUserStore(instance, userPreferencesProvider.get());
    return instance;
  }

  private GalleryFragment injectMembers(GalleryFragment instance) {
    GalleryFragment_MembersInjector.injectUserStore(instance, userPreferencesProvider.get());
    return instance;
  }

  private UserInfoFragment injectMembers(UserInfoFragment instance) {
    UserInfoFragmentInjector.injectPresenter(instance, userInfoPresenter());
    UserInfoFragmentInjector.injectUploadStore(instance, uploadPreferencesProvider.get());
    return instance;
  }

  private UserConfirmationFragment injectMembers(UserConfirmationFragment instance) {
    UserConfirmationFragmentInjector.injectPresenter(instance, userConfirmationPresenter());
    return instance;
  }

  private UploadVideoService injectMembers(UploadVideoService instance) {
    // The service gets a fresh MediaFileMapper, ServerPreferences and FirstStartPreferences but
    // the cached upload API, upload preferences and DAO.
    UploadVideoMembersInjector.injectMediaFileMapper(instance, new MediaFileMapper());
    UploadVideoMembersInjector.injectApi(instance, uploadServiceProvider.get());
    UploadVideoMembersInjector.injectUploadStore(instance, uploadPreferencesProvider.get());
    UploadVideoMembersInjector.injectMediaFileDao(instance, mediaFileDaoProvider.get());
    UploadVideoMembersInjector.injectServerStore(instance, serverPreferences());
    UploadVideoMembersInjector.injectFirstStartStore(instance, firstStartPreferences());
    return instance;
  }

  /**
   * Each public inject() just forwards to the injectMembers overload chosen by the argument's
   * static type at compile time.
   */
  @Override
  public void inject(MainActivity activity) {
    injectMembers(activity);
  }

  /**
   * The fragment and its presenter each receive their own ServerPreferences, since
   * serverPreferences() builds a new one per call, while the API service and upload preferences
   * are shared singletons.
   */
  private VideoInfoFragment injectMembers(VideoInfoFragment instance) {
    VideoInfoFragmentInjector.injectPresenter(instance, videoInfoPresenter());
    VideoInfoFragmentInjector.injectRumbleApi(instance, apiServiceProvider.get());
    VideoInfoFragmentInjector.injectServerStore(instance, serverPreferences());
    VideoInfoFragmentInjector.injectUploadStore(instance, uploadPreferencesProvider.get());
    return instance;
  }

  @Override
  public void inject(LoginFragment loginFragment) {
    injectMembers(loginFragment);
  }

  @Override
  public void inject(RegisterFragment registerFragment) {
    injectMembers(registerFragment);
  }

  @Override
  public void inject(ProfileFragment profileFragment) {
    injectMembers(profileFragment);
  }

  @Override
  public void inject(GalleryActivity galleryActivity) {
    injectMembers(galleryActivity);
  }

  private LicenceFragment injectMembers(LicenceFragment instance) {
    // The presenter's FirstStartPreferences and the fragment's are two separate objects; only the
    // MediaFileRepository inside the presenter is shared.
    LicenceFragmentInjector.injectPresenter(instance, licencePresenter());
    LicenceFragmentInjector.injectFirstStartStore(instance, firstStartPreferences());
    return instance;
  }

  @Override
  public void inject(GalleryFragment galleryFragment) {
    injectMembers(galleryFragment);
  }

  @Override
  public void inject(UserInfoFragment userInfoFragment) {
    injectMembers(userInfoFragment);
  }

  private CameraFragment injectMembers(CameraFragment instance) {
    CameraFragmentMembersInjector.injectUserStore(instance, userPreferencesProvider.get());
    return instance;
  }

  @Override
  public void inject(
      UserConfirmationFragment userConfirmationFragment) {
    injectMembers(userConfirmationFragment);
  }

  private UploadActivity injectMembers(UploadActivity instance) {
    // The presenter and the activity end up holding the same cached MediaFileRepository.
    UploadActivityInjector.injectPresenter(instance, uploadPresenter());
    UploadActivityInjector.injectVideoStore(instance, mediaFileRepositoryProvider.get());
    return instance;
  }

  @Override
  public void inject(UploadVideoService uploadVideoService) {
    injectMembers(uploadVideoService);
  }

  @Override
  public void inject(VideoInfoFragment videoInfoFragment) {
    injectMembers(videoInfoFragment);
  }

  /**
   * Reached only through inject(BaseVideosFragment).
   */
  private BaseVideosFragment injectMembers(BaseVideosFragment instance) {
    GalleryMembersInjector.injectVideosRepository(instance, videoRepository());
    return instance;
  }

  @Override
  public void inject(LicenceFragment licenceFragment) {
    injectMembers(licenceFragment);
  }

  private VideoDetailsActivity injectMembers(VideoDetailsActivity instance) {
    // The activity holds the cached DAO directly while its presenter reaches data through a new
    // VideoRepository built on that same DAO.
    VideoDetailsActivityInjector.injectMediaFileDao(instance, mediaFileDaoProvider.get());
    VideoDetailsActivityInjector.injectMediaFileMapper(instance, new MediaFileMapper());
    VideoDetailsActivityInjector.injectPresenter(instance, videoDetailsPresenter());
    return instance;
  }

  @Override
  public void inject(CameraFragment cameraFragment) {
    injectMembers(cameraFragment);
  }

  @Override
  public void inject(UploadActivity uploadActivity) {
    injectMembers(uploadActivity);
  }

  @Override
  public void inject(BaseVideosFragment baseVideosFragment) {
    injectMembers(baseVideosFragment);
  }

  private AccountOverviewActivity injectMembers(AccountOverviewActivity instance) {
    // The account store is a new AccountRepository, while the user store is the cached
    // UserPreferences.
    AccountOverviewActivity_MembersInjector.injectUserStore(instance, userPreferencesProvider.get());
    AccountOverviewActivity_MembersInjector.injectAccountOverviewStore(instance, accountRepository());
    return instance;
  }

  @Override
  public void inject(VideoDetailsActivity videoDetailsActivity) {
    injectMembers(videoDetailsActivity);
  }

  @Override
  public void inject(AccountOverviewActivity accountOverviewActivity) {
    injectMembers(accountOverviewActivity);
  }

  private MyFirebaseMessagingService injectMembers(MyFirebaseMessagingService instance) {
    MyFirebaseMessagingService_MembersInjector.injectUserStore(instance, userPreferencesProvider.get());
    return instance;
  }

  @Override
  public void inject(MyFirebaseMessagingService myFirebaseMessagingService) {
    injectMembers(myFirebaseMessagingService);
  }

  private MaybeUploadTokenService injectMembers(MaybeUploadTokenService instance) {
    // Both members are cached singletons, so this service sees the same API and user preferences
    // as every screen.
    MaybeUploadTokenService_MembersInjector.injectApi(instance, apiServiceProvider.get());
    MaybeUploadTokenService_MembersInjector.injectUserStore(instance, userPreferencesProvider.get());
    return instance;
  }

  @Override
  public void inject(
      MaybeUploadTokenService maybeUploadTokenService) {
    injectMembers(maybeUploadTokenService);
  }

  @Override
  public void inject(CashOutFragment cashOutFragment) {
    injectMembers(cashOutFragment);
  }

  private CashOutFragment injectMembers(CashOutFragment instance) {
    // The presenter and the fragment each get separate new objects; the account store here is a
    // fresh AccountRepository, apart from any in ProfilePresenter.
    ViewInjector.injectPresenter(instance, cashOutPresenter());
    ViewInjector.injectAccountOverviewStore(instance, accountRepository());
    return instance;
  }

  @Override
  public void inject(VideoPlayerActivity videoPlayerActivity) {
    injectMembers(videoPlayerActivity);
  }

  @Override
  public void inject(
      RumbleVideoPlayerActivity rumbleVideoPlayerActivity) {
    injectMembers(rumbleVideoPlayerActivity);
  }

  private VideoPlayerActivity injectMembers(VideoPlayerActivity instance) {
    // Both members are new objects; the presenter's VideoRepository is not shared with any other
    // screen.
    VideoPlayerActivityInjector.injectFirstStartStore(instance, firstStartPreferences());
    VideoPlayerActivityInjector.injectPresenter(instance, videoPlayerPresenter());
    return instance;
  }

  @Override
  public void inject(
      ThumbnailPickerActivity thumbnailPickerActivity) {
    injectMembers(thumbnailPickerActivity);
  }

  /**
   * Sets the members that VideoInfoPresenterFactory does not supply; called only from
   * videoInfoPresenter(), right after construction.
   */
  private VideoInfoPresenter injectVideoInfoPresenter(VideoInfoPresenter instance) {
    VideoInfoPresenterInjector.injectUploadApi(instance, uploadServiceProvider.get());
    VideoInfoPresenterInjector.injectServerStore(instance, serverPreferences());
    return instance;
  }

  private RumbleVideoPlayerActivity injectMembers(RumbleVideoPlayerActivity instance) {
    // Two separate VideoRepository objects end up here, one inside the delete presenter and one
    // set directly, both over the same cached DAO and resolver.
    RumbleVideoPlayerActivityInjector.injectPresenter(instance, deleteVideoPresenter());
    RumbleVideoPlayerActivityInjector.injectVideosRepository(instance, videoRepository());
    return instance;
  }

  private ThumbnailPickerActivity injectMembers(ThumbnailPickerActivity instance) {
    // The upload service and MediaFileRepository are the cached instances, and the presenter wraps
    // that same repository.
    ThumbnailPickerActivityInjector.injectUploadService(instance, uploadServiceProvider.get());
    ThumbnailPickerActivityInjector.injectServerStore(instance, serverPreferences());
    ThumbnailPickerActivityInjector.injectPresenter(instance, thumbnailPickerPresenter());
    ThumbnailPickerActivityInjector.injectVideoStore(instance, mediaFileRepositoryProvider.get());
    return instance;
  }

  @Override
  public void inject(DispatchActivity dispatchActivity) {
  }

  /**
   * Holds the two modules until build(); both start null.
   */
  public static final class Builder {
    private AppModule appModule;

    private NetworkModule networkModule;

    /**
     * The module is passed to Preconditions.checkNotNull before it is stored.
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = dagger.internal.Preconditions.checkNotNull(appModule);
      return this;
    }

    /**
     * Private, so builder() is the only way to obtain a Builder.
     */
    private Builder() {
    }

    /**
     * Like appModule(), a null argument fails here with a NullPointerException, while never
     * calling this setter is caught only in build().
     */
    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = dagger.internal.Preconditions.checkNotNull(networkModule);
      return this;
    }

    /**
     * Both modules go through Preconditions.checkNotNull with their class before construction, since initialize()
     * uses them immediately.
     */
    public AppComponent build() {
      // An unset module fails here with an IllegalStateException naming its class, before any
      // provider is wired.
      dagger.internal.Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      dagger.internal.Preconditions.checkBuilderRequirement(networkModule, NetworkModule.class);
      return new AppComponentFactory(appModule, networkModule);
    }
  }
}
