/*
 * Exercises the SDK's service layer directly, without any screen, after
 * ReplacementServers.start(). The token tests read the private serviceConfig preferences before
 * and after a call: a user login stores tokenAntecipado with an expiration time, and a campaign
 * call stores tokenCampaign once the SDK has been started with the app's credentials. Other tests
 * cut connectivity through a proxy, download images as raw bytes, search addresses and validate
 * invoices through the callbacks collected in Result, and pass server errors through the SDK's
 * helpers to get the text the app shows.
 */
package com.ixvalio.antecipadosdk.Services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixvalio.antecipado.AppTestRunner;
import com.ixvalio.antecipado.R;
import com.ixvalio.antecipado.ReplacementServers;
import com.ixvalio.antecipado.Screens;
import com.ixvalio.antecipadosdk.Antecipado;
import com.ixvalio.antecipadosdk.Model.API.BaseAPI.ResponseError;
import com.ixvalio.antecipadosdk.Model.API.CampaignAPI.FilterCampaignRequest;
import com.ixvalio.antecipadosdk.Model.API.UserAPI.AuthenticationLoginRequest;
import com.ixvalio.antecipadosdk.Model.API.UserAPI.UserDataResponse;
import com.ixvalio.antecipadosdk.Model.Entity.Campaign;
import com.ixvalio.antecipadosdk.TestUsers;
import com.ixvalio.antecipadosdk.Utils.ErrorHelper;
import com.ixvalio.antecipadosdk.Utils.Helpers.ANServiceErrorTranslatorHelper;
import com.ixvalio.baseunica.buInterfaceHandler.BUResponseClientHandlerInterface;
import com.ixvalio.baseunica.types.BUTypeDocument;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

/**
 * The SDK's service classes against the replacement servers: each of the three services first
 * obtains its token (user service, campaign service, address service), and server errors become
 * the messages the app shows.
 */
@RunWith(AppTestRunner.class)
public class ServiceLayerTest {

    private Context context;
    /**
     * The preferences file where the services keep their tokens; tests read it to learn whether a
     * call obtained one.
     */
    private SharedPreferences serviceConfig;

    @Before
    public void setUp() {
        ReplacementServers.start();
        context = RuntimeEnvironment.getApplication();
        serviceConfig = context.getSharedPreferences("serviceConfig", Context.MODE_PRIVATE);
    }

    @Test
    public void userCallObtainsAndStoresTheUserServiceToken() throws Exception {
        // Starting with no stored token shows that the login call itself fetched and saved it.
        assertFalse(serviceConfig.contains("tokenAntecipado"));

        Response<UserDataResponse> response = AntecipadoNewService.getUserAPI(context)
                .loginWithPass(new AuthenticationLoginRequest("maria.teste@example.com", "senha123")).execute();

        assertTrue(response.body().isStatusSuccess());
        assertEquals("Maria Teste da Silva", response.body().getData().getName());
        assertNotNull(serviceConfig.getString("tokenAntecipado", null));
        // The stored expiration is compared with the current epoch milliseconds and must lie in
        // the future.
        assertTrue(serviceConfig.getLong("tokenExpirationAntecipado", -1) > System.currentTimeMillis());
    }

    @Test
    public void campaignCallObtainsTheCampaignTokenWithTheAppCredentials() throws Exception {
        // The host app starts the SDK from its activity, as IntroActivity does.
        new Antecipado.Builder(Robolectric.setupActivity(Activity.class))
                .setApplicationId(context.getString(R.string.campanhas_api_key))
                .setApplicationSecret(context.getString(R.string.campanhas_api_secret))
                .build().start();
        // Starting the SDK does not store a campaign token by itself; only the campaign call below
        // leads to one being stored.
        assertFalse(serviceConfig.contains("tokenCampaign"));

        // Asks for active campaigns ordered by endDate descending, without test campaigns;
        // toMapString turns the filter into the map the API call takes.
        FilterCampaignRequest filter = new FilterCampaignRequest();
        filter.setOrder("endDate");
        filter.setSort("DESC");
        filter.setFilter("active");
        filter.setShowTest(false);
        List<Campaign> campaigns = CampaignService.getCampaignApi(context, "yyyy-MM-dd HH:mm")
                .getCampaign(filter.toMapString()).execute().body();

        List<String> titles = new ArrayList<>();
        for (Campaign campaign : campaigns) titles.add(campaign.getTitle());
        // The expected order of titles depends on the server honouring the endDate DESC sort.
        assertEquals(List.of("Compre e Ganhe Cupons", "Números da Sorte de Verão"), titles);
        assertNotNull(serviceConfig.getString("tokenCampaign", null));
    }

    @Test
    public void withoutConnectionBothServicesFailAsANetworkError() {
        startSdk();
        // No server can be reached, so neither service gets its token.
        ProxySelector proxies = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }
            // Left empty: failures surface only as the exception from execute().
            @Override public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            // Both services must throw IOException from execute() rather than return an HTTP
            // response, so a token that cannot be fetched shows up as a network error.
            assertThrows(IOException.class, () -> AntecipadoNewService.getUserAPI(context)
                    .loginWithPass(new AuthenticationLoginRequest("maria.teste@example.com", "senha123")).execute());
            assertThrows(IOException.class, () -> CampaignService.getCampaignApi(context, "yyyy-MM-dd HH:mm")
                    .getCampaign(new HashMap<>()).execute());
        } finally {
            // Restoring in finally keeps later tests in the same JVM able to reach the servers
            // even when an assertion above fails.
            ProxySelector.setDefault(proxies);
        }
    }

    @Test
    public void imagesDownloadAsTheirBytes() throws Exception {
        startSdk();
        byte[] png = TestUsers.photoPng();
        // The server id of the new user is the key under which its image is fetched back.
        String id = TestUsers.register(TestUsers.basicRequest(), png).getId();

        // The downloaded body must match the uploaded PNG byte for byte.
        assertArrayEquals(png, AntecipadoNewService.getUserAPI(context).getImage(id).execute().body().bytes());
        // A document the campaign service does not have: its answer, not an exception.
        assertEquals(404, CampaignService.getDocumentApi(context, true).getDocumentImage("desconhecido", 1).execute().code());
    }

    /** The host app starts the SDK with its credentials, as IntroActivity does. */
    private void startSdk() {
        // Each call builds from a fresh activity; the credentials come from the app's string
        // resources.
        new Antecipado.Builder(Robolectric.setupActivity(Activity.class))
                .setApplicationId(context.getString(R.string.campanhas_api_key))
                .setApplicationSecret(context.getString(R.string.campanhas_api_secret))
                .build().start();
    }

    @Test
    public void cepSearchFindsTheAddressWithTheAddressServiceToken() {
        // The server answers /cep only with a token from its /oauth/token, which BUSession fetches first.
        Result result = new Result();
        // findAddress answers through the Result callback instead of returning a value, so the
        // test polls done.
        BaseUnicaCommunication.findAddress("01310-100", result);

        assertTrue(Screens.waitFor(() -> result.done));
        // onSuccess records 200 itself, so this shows the success callback ran.
        assertEquals(200, result.status);
        // The data is also the assertion message, so a failure shows what came back.
        assertTrue(result.data, result.data.contains("Avenida Paulista") && result.data.contains("01310-100"));
    }

    @Test
    public void serverErrorsBecomeTheAppsMessages() throws Exception {
        // Login: a wrong password gives the generic alert; only code 203 gives the inactive-account message.
        Response<UserDataResponse> wrong = AntecipadoNewService.getUserAPI(context)
                .loginWithPass(new AuthenticationLoginRequest("390.533.447-05", "senha-errada")).execute();
        // Reads the error body of a failed response into a message and a code.
        ResponseError error = ResponseError.getErrorBodyFromResponse(wrong);
        assertEquals("Usuário e/ou senha inválidos", error.getMessage());
        assertTrue(error.getCode() != 203);
        Response<UserDataResponse> inactive = AntecipadoNewService.getUserAPI(context)
                .loginWithPass(new AuthenticationLoginRequest("joao.inativo@example.com", "inativo123")).execute();
        assertEquals(203, ResponseError.getErrorBodyFromResponse(inactive).getCode());
        // A gateway's error page, or an empty body, gives the HTTP status instead.
        okhttp3.Response gateway = new okhttp3.Response.Builder().request(new okhttp3.Request.Builder().url("http://127.0.0.1/").build())
                .protocol(okhttp3.Protocol.HTTP_1_1).code(502).message("Bad Gateway").build();
        for (String body : new String[]{"<html><body>502 Bad Gateway</body></html>", ""}) {
            // An HTML page and an empty body both fall back to the raw response's status code 502
            // and reason phrase.
            ResponseError page = ResponseError.getErrorBodyFromResponse(Response.error(okhttp3.ResponseBody.create(null, body), gateway));
            assertEquals(502, page.getCode());
            assertEquals("Bad Gateway", page.getMessage());
        }

        // Address search: a CEP that is too short (ANSearchAddressActivity).
        Result cep = new Result();
        BaseUnicaCommunication.findAddress("0131", cep);
        assertTrue(Screens.waitFor(() -> cep.done));
        // For the CEP search the failure's status code, not its message, selects the text shown.
        assertEquals("O endereço informado não foi encontrado", ErrorHelper.getBaseUnicaErrorMessageByCode(cep.status));

        // Invoice check: a valid NF-e key from a state the service does not serve (ANCameraElectronicPresenter).
        Result nfe = new Result();
        BaseUnicaCommunication.invoiceValidate("31261212345678000195550010000045211123456788", BUTypeDocument.BUTYPE_NFE, nfe);
        assertTrue(Screens.waitFor(() -> nfe.done));
        assertNotNull(nfe.error);
        // For the invoice check the service's message text is what gets translated, and an error
        // object must accompany it.
        assertEquals("Serviço não disponível para este estado", ANServiceErrorTranslatorHelper.getTranslatedMessage(nfe.message));
    }

    /** What the address and invoice service hands its caller. */
    private static class Result implements BUResponseClientHandlerInterface {
        /**
         * Volatile so the polling thread sees the callback's write; the other fields are written
         * before done, so a reader that sees done also sees them.
         */
        volatile boolean done;
        int status;
        String data;
        String message;
        Throwable error;

        @Override
        public void onSuccess(byte[] data, String message) {
            // onSuccess receives no status code, so 200 is recorded to mark success.
            this.status = 200;
            // Decoded with the platform default charset.
            this.data = new String(data);
            this.done = true;
        }

        @Override
        public void onFailure(int statusCode, byte[] data, String message, Throwable error) {
            this.status = statusCode;
            this.message = message;
            this.error = error;
            // Set last so the status, message and error are already in place when a waiting test
            // sees done.
            this.done = true;
        }
    }
}
