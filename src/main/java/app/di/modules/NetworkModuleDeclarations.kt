/*
 * Registers, in a Koin module body, two named Retrofit clients and a singleton proxy for each
 * remote API interface. Every API definition except AbrArvanApi looks up the client qualified
 * "createNorsabexNetworkClient"; AbrArvanApi alone uses "createAbrArvanServiceNetworkClient".
 * Definitions are lazy singletons, so the first request for any API builds its qualified Retrofit
 * once, and later APIs reuse that instance. Both clients call androidContext(), so Koin must be
 * started with an Android context before any of these APIs is resolved.
 */
package app.di.modules

import ir.braderio.teentaak.data.remote.AbrArvanApi
import ir.braderio.teentaak.data.remote.AuthenticationApi
import ir.braderio.teentaak.data.remote.ComplainsApi
import ir.braderio.teentaak.data.remote.EducationApi
import ir.braderio.teentaak.data.remote.GeneralApi
import ir.braderio.teentaak.data.remote.MediaApi
import ir.braderio.teentaak.data.remote.NewsApi
import ir.braderio.teentaak.data.remote.PaymentApi
import ir.braderio.teentaak.data.remote.PollApi
import ir.braderio.teentaak.data.remote.UserApi
import ir.braderio.teentaak.data.remote.WalletApi
import ir.braderio.teentaak.data.remote.WebinarApi
import ir.braderio.teentaak.data.remote.ReportApi
import ir.braderio.teentaak.data.remote.SettingsApi
import ir.braderio.teentaak.data.remote.ProfileApi
import ir.braderio.teentaak.data.remote.ContentApi
import ir.braderio.teentaak.data.remote.CommentApi
import ir.braderio.teentaak.data.remote.ReviewApi
import ir.braderio.teentaak.data.remote.SearchApi
import ir.braderio.teentaak.data.remote.NotificationApi
import ir.braderio.teentaak.data.remote.RahpoApi
import ir.braderio.teentaak.data.remote.StreamingApi
import ir.braderio.teentaak.data.remote.AnalyzerApi
import ir.braderio.teentaak.data.remote.ConsultApi
import ir.braderio.teentaak.data.remote.HealthApi
import ir.braderio.teentaak.data.remote.MatchApi
import ir.braderio.teentaak.data.remote.MokebApi
import ir.braderio.teentaak.data.remote.PlayerChartApi
import ir.braderio.teentaak.data.remote.ServiceMarketApi
import ir.braderio.teentaak.data.remote.ServiceApi

import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.qualifier.named

import retrofit2.Retrofit

/**
 * Typed as a Module receiver lambda so NetworkModule can pass it straight to module(). Declaration
 * order inside does not matter, because Koin builds each definition only when it is first
 * requested.
 */
val NetworkModuleDeclarations: Module.() -> Unit = {

    // Two Retrofit clients, told apart by their qualifier
    single<Retrofit>(qualifier = named("createNorsabexNetworkClient")) {
        // Built on first resolution and then cached. The qualifier string must match every get
        // call below exactly, since an unqualified get<Retrofit>() matches neither client.
        CacheProvider.createDefaultRetrofit(androidContext())
    }

    single<Retrofit>(qualifier = named("createAbrArvanServiceNetworkClient")) {
        // Built by a different CacheProvider call from the default client, and only AbrArvanApi
        // below resolves this qualifier.
        CacheProvider.createRetrofit(androidContext())
    }


    single<ReportApi> {
        // The qualifier is repeated as a literal in each lookup, so a typo here fails only when
        // this API is first resolved, not when the module is loaded.
        val retrofit = get<Retrofit>(qualifier = named("createNorsabexNetworkClient"))
        // Retrofit.create returns a proxy implementing the interface. Koin keeps it as a
        // singleton, so repeated injections share one proxy.
        retrofit.create(
            ReportApi::class.java
        )
    }

    single<SettingsApi> {
        // For example, resolving ReportApi and then SettingsApi calls
        // CacheProvider.createDefaultRetrofit once, because SettingsApi reuses the Retrofit cached
        // by the first lookup.
        val retrofit = get<Retrofit>(qualifier = named("createNorsabexNetworkClient"))
        retrofit.create(
            SettingsApi::class.java
        )
    }
    single<EducationApi> {
        val retrofit = get<Retrofit>(qualifier = named("createNorsabexNetworkClient"))
        retrofit.create(
            EducationApi::class.java
        )
    }
    single<GeneralApi> {
        val retrofit = get<Retrofit>(qualifier = named("createNorsabexNetworkClient"))
        retrofit.create(
            GeneralApi::class.java
        )
    }
    single<ProfileApi> {
        val retrofit = get<Retrofit>(qualifier = named("createNorsabexNetworkClient"))
        retrofit.create(
            ProfileApi::class.java
        )
    }
    single<ContentApi> {
        val retrofit = get<Retrofit>(qualifier = named("createNorsabexNetworkClient"))
        retrofit.create(
            ContentApi::class.java
        )
    }
    single<MediaApi> {
        val retrofit = get<Retrofit>(qualifier = named("createNorsabexNetworkClient"))
        retrofit.create(
            MediaApi::class.java
        )
    }
    single<AuthenticationApi> {
        // AuthenticationApi shares the same client as the content APIs, so anything configured on
        // that Retrofit instance also shapes authentication requests.
        val retrofit = get<Retrofit>(qualifier = named("createNorsabexNetworkClient"))
        retrofit.create(
            AuthenticationApi::class.java
        )
    }
    single<CommentApi> {
        val retrofit = get<Retrofit>(qualifier = named("createNorsabexNetworkClient"))
        retrofit.create(
            CommentApi::class.java
        )
    }
    single<NewsApi> {
        val retrofit = get<Retrofit>(qualifier = named("createNorsabexNetworkClient"))
        retrofit.create(
            NewsApi::class.java
        )
    }

    single<ReviewApi> {
        val retrofit = get<Retrofit>(qualifier = named("createNorsabexNetworkClient"))
        retrofit.create(
            ReviewApi::class.java
        )
    }

    single<PollApi> {
        val retrofit = get<Retrofit>(qualifier = named("createNorsabexNetworkClient"))
        retrofit.create(
            PollApi::class.java
        )
    }

    single<SearchApi> {
        val retrofit = get<Retrofit>(qualifier = named("createNorsabexNetworkClient"))
        retrofit.create(
            SearchApi::class.java
        )
    }

    single<UserApi> {
        val retrofit = get<Retrofit>(qualifier = named("createNorsabexNetworkClient"))
        retrofit.create(
            UserApi::class.java
        )
    }

    single<NotificationApi> {
        // Like the others, this proxy is built on demand, so an app path that never injects
        // NotificationApi never creates it.
        val retrofit = get<Retrofit>(qualifier = named("createNorsabexNetworkClient"))
        retrofit.create(
            NotificationApi::class.java
        )
    }

    single<WebinarApi> {
        val retrofit = get<Retrofit>(qualifier = named("createNorsabexNetworkClient"))
        retrofit.create(
            WebinarApi::class.java
        )
    }

    single<WalletApi> {
        val retrofit = get<Retrofit>(qualifier = named("createNorsabexNetworkClient"))
        retrofit.create(
            WalletApi::class.java
        )
    }

    single<PaymentApi> {
        // WalletApi and PaymentApi both come from the main client; moving either one to the other
        // client only needs its qualifier changed here.
        val retrofit = get<Retrofit>(qualifier = named("createNorsabexNetworkClient"))
        retrofit.create(
            PaymentApi::class.java
        )
    }

    single<ComplainsApi> {
        val retrofit = get<Retrofit>(qualifier = named("createNorsabexNetworkClient"))
        // ComplainsApi ends the group written in the multi-line style. The definitions after it
        // are one line each but resolve the same client the same way.
        retrofit.create(
            ComplainsApi::class.java
        )
    }

    // The APIs the repositories in ServiceRegistrar take, from the main client like the others.
    single<RahpoApi> { get<Retrofit>(qualifier = named("createNorsabexNetworkClient")).create(RahpoApi::class.java) }
    single<StreamingApi> { get<Retrofit>(qualifier = named("createNorsabexNetworkClient")).create(StreamingApi::class.java) }
    single<AnalyzerApi> { get<Retrofit>(qualifier = named("createNorsabexNetworkClient")).create(AnalyzerApi::class.java) }
    single<ConsultApi> { get<Retrofit>(qualifier = named("createNorsabexNetworkClient")).create(ConsultApi::class.java) }
    single<HealthApi> { get<Retrofit>(qualifier = named("createNorsabexNetworkClient")).create(HealthApi::class.java) }
    single<MatchApi> { get<Retrofit>(qualifier = named("createNorsabexNetworkClient")).create(MatchApi::class.java) }
    single<MokebApi> { get<Retrofit>(qualifier = named("createNorsabexNetworkClient")).create(MokebApi::class.java) }
    single<PlayerChartApi> { get<Retrofit>(qualifier = named("createNorsabexNetworkClient")).create(PlayerChartApi::class.java) }
    single<ServiceMarketApi> { get<Retrofit>(qualifier = named("createNorsabexNetworkClient")).create(ServiceMarketApi::class.java) }
    single<ServiceApi> { get<Retrofit>(qualifier = named("createNorsabexNetworkClient")).create(ServiceApi::class.java) }

    single<AbrArvanApi> {
        // This is the only consumer of the second client. Removing this definition would leave
        // that Retrofit defined but never resolved, so CacheProvider.createRetrofit would not run.
        val retrofit = get<Retrofit>(qualifier = named("createAbrArvanServiceNetworkClient"))
        retrofit.create(
            AbrArvanApi::class.java
        )
    }
}
