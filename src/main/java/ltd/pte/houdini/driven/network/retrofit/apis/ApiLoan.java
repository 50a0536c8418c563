/*
 * Declares loan endpoints: listing all packages, reading one package or application by id, and
 * creating or updating an application.
 */
package ltd.pte.houdini.driven.network.retrofit.apis;

import ltd.pte.houdini.driven.models.pojo.LoanApplication;
import ltd.pte.houdini.driven.models.responses.LoanApplicationResponse;
import ltd.pte.houdini.driven.models.responses.LoanPackageResponse;
import ltd.pte.houdini.driven.models.responses.LoanPackagesResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ApiLoan {

    @GET("api/loanPackages")
    Call<LoanPackagesResponse> getAllLoanPackages();

    @GET("api/loanPackage/{id}")
    Call<LoanPackageResponse> getLoanPackageById(@Path("id") Long loanPackageId);

    @GET("api/loanApplication/{id}")
    Call<LoanApplicationResponse> getLoanApplicationById(@Path("id") Long loanApplicationId);

    @POST("api/loanApplication")
    Call<LoanApplicationResponse> createLoanApplication(
            @Body LoanApplication loanApplication);

    /**
     * Takes the same LoanApplication body as createLoanApplication, with the path id choosing the
     * application to update. Both return a LoanApplicationResponse.
     */
    @POST("api/loanApplication/{id}")
    Call<LoanApplicationResponse> updateLoanApplication(
            @Path("id") Long loanApplicationId,
            @Body LoanApplication loanApplication);

}
