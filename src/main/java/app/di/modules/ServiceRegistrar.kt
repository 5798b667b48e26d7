/*
 * Registers each repository of the app as a Koin singleton, pairing its type with the factory
 * object that builds it from the Android context and its Api. appModules passes this object to
 * module(), so invoke runs while that module is being declared. Each single call only records a
 * definition, and Koin runs the factory lazily on first injection. Because of that, the order of
 * these calls does not matter.
 */
package app.di.modules

import app.media.repository.AbrArvanRepo
import app.media.repository.AnalyzerRepo
import app.media.repository.AuthenticationRepo
import app.media.repository.ComplainsRepo
import app.media.repository.ConsultRepository
import app.media.repository.EducationRepo
import app.media.repository.GeneralRepo
import app.media.repository.HealthRepository
import app.media.repository.MatchRepository
import app.media.repository.MediaRepo
import app.main.data.repository.MediaRepository
import app.media.repository.MokebRepo
import app.media.repository.NewsRepo
import app.media.repository.NewsRepository
import app.media.repository.PaymentRepo
import app.media.repository.PlayerChartRepo
import app.media.repository.PollRepo
import app.media.repository.RahpoRepo
import app.media.repository.ServiceMarketRepo
import app.core.base.media.repository.ServiceRepo
import app.media.repository.StreamingRepo
import app.media.repository.UserRepo
import app.media.repository.WalletRepository
import app.media.repository.WebinarRepository
import org.koin.core.module.Module

/**
 * Acts as the module-declaration lambda. Because it is a (Module) -> Unit, it can be handed to
 * module() directly in place of a trailing lambda.
 */
object ServiceRegistrar : (Module) -> Unit {
    override fun invoke(module: Module) {
        module.single<AbrArvanRepo>(definition = AbrArvanServiceFactory)
        module.single<AnalyzerRepo>(definition = AnalyzerServiceFactory)
        module.single<ConsultRepository>(definition = ConsultServiceFactory)
        module.single<EducationRepo>(definition = EducationServiceFactory)
        module.single<GeneralRepo>(definition = GeneralServiceFactory)
        module.single<HealthRepository>(definition = HealthServiceFactory)
        module.single<MatchRepository>(definition = MatchServiceFactory)
        // MediaRepository lives in a different package from MediaRepo, and both are built over
        // MediaApi. They are bound under distinct types, so neither definition overrides the
        // other.
        module.single<MediaRepository>(definition = MediaRepositoryFactory)
        module.single<MokebRepo>(definition = MokebServiceFactory)
        module.single<NewsRepository>(definition = NewsServiceFactory)
        module.single<AuthenticationRepo>(definition = AuthServiceFactory)
        // FileServiceFactory produces PlayerChartRepo, so look there, not for a factory named
        // after PlayerChart, when changing how it is built.
        module.single<PlayerChartRepo>(definition = FileServiceFactory)
        module.single<PollRepo>(definition = PollServiceFactory)
        module.single<RahpoRepo>(definition = RahpoServiceFactory)
        module.single<ServiceMarketRepo>(definition = ServiceMarketServiceFactory)
        module.single<UserRepo>(definition = UserServiceFactory)
        // ServiceRepo comes from the core base package, and is bound only by its declared type.
        module.single<ServiceRepo>(definition = ServiceRepoFactory)
        module.single<WebinarRepository>(definition = WebinarServiceFactory)
        module.single<StreamingRepo>(definition = StreamingServiceFactory)
        module.single<WalletRepository>(definition = WalletServiceFactory)
        module.single<PaymentRepo>(definition = PaymentServiceFactory)
        module.single<MediaRepo>(definition = MediaServiceFactory)
        module.single<NewsRepo>(definition = NewsAltServiceFactory)
        module.single<ComplainsRepo>(definition = ComplainsServiceFactory)
    }
}
