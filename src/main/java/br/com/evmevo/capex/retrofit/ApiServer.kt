/*
 * Declares the Retrofit endpoints the app calls; each returns an unexecuted Call whose body the
 * configured converter turns into a response model. Every method names a Firebase Performance
 * trace through AddTrace. Most calls pass the user's network id as a query parameter, and the list
 * endpoints page with page and pageSize.
 */
package br.com.evmevo.capex.retrofit

import br.com.evmevo.capex.models.ResponseAdditionalReviews
import br.com.evmevo.capex.models.ResponseAssingnedToMe
import br.com.evmevo.capex.models.ResponseAssociatedToMe
import br.com.evmevo.capex.models.ResponseLatestVersion
import br.com.evmevo.capex.models.ResponseOneRia
import br.com.evmevo.capex.models.ResponsePushInformation
import br.com.evmevo.capex.models.ResponseRiaDocument
import com.google.firebase.perf.metrics.AddTrace
import com.google.gson.annotations.SerializedName
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiServer {

    /**
     * Retrofit URL-encodes the path values, and the converter serializes the comment as the
     * request body.
     */
    @PUT("UserTask/{serialNumber}/action/{taskAction}")
    @AddTrace(name = "putUserTaskAction")
    fun putUserTaskAction(
            @Path("serialNumber") serialNumber: String,
            @Path("taskAction") taskAction: String,
            @Query("networkId") networkId: String,
            @Query("additionalReviewer") additionalReviewer: String,
            @Body comment: String): Call<Any?>

    /**
     * Fetches one task by serial number; it overloads the paged getUserTask below by parameter
     * list.
     */
    @GET("UserTask/{serialNumber}")
    @AddTrace(name = "getUserTaskSerialNumber")
    fun getUserTask(
            @Path("serialNumber") serialNumber: String,
            @Query("networkId") networkId: String): Call<ResponseOneRia>

    @GET("UserTask")
    @AddTrace(name = "getUserTask")
    fun getUserTask(
            @Query("networkId") networkId: String,
            @Query("page") page: Int,
            @Query("pageSize") pageSize: Int): Call<ResponseAssingnedToMe>

    @GET("UserRIA")
    @AddTrace(name = "getUserRia")
    fun getUserRia(
            @Query("networkId") networkId: String,
            @Query("page") page: Int,
            @Query("pageSize") pageSize: Int): Call<ResponseAssociatedToMe>

    /**
     * This form-encoded variant sends the id and push token as the str_net_id and str_fcm_token
     * fields.
     */
    @FormUrlEncoded
    @POST("user")
    @AddTrace(name = "postPushInformation")
    fun postPushInformation(
            @Field("str_net_id") networkId: String,
            @Field("str_fcm_token") pushToken: String): Call<ResponsePushInformation>
    
    /**
     * Uses the same endpoint and trace name as the form variant, but sends the pair as a JSON
     * body.
     */
    @POST("user")
    @AddTrace(name = "postPushInformation")
    fun postPushInformation(
            @Body body: PushInformationRequest): Call<ResponsePushInformation>

    /**
     * SerializedName keeps the JSON keys identical to the form field names.
     */
    data class PushInformationRequest(
            @SerializedName("str_net_id") val networkId: String,
            @SerializedName("str_fcm_token") val pushToken: String
    )

    @GET("RIAInfo/document/{documentId}")
    @AddTrace(name = "getDocument")
    fun getDocument(
            @Path("documentId") documentId: String,
            @Query("networkId") networkId: String,
            @Query("riaId") riaId: String): Call<ResponseRiaDocument>

    /**
     * The search text goes in the path, so Retrofit encodes characters such as a slash instead of
     * splitting segments.
     */
    @GET("RIAInfo/reviewers/{searchCriteria}")
    @AddTrace(name = "getReviewers")
    fun getReviewers(
            @Path("searchCriteria") searchCriteria: String,
            @Query("networkId") networkId: String): Call<ResponseAdditionalReviews>

    @GET("version/android")
    @AddTrace(name = "getLatestVersion")
    fun getLatestVersion(): Call<ResponseLatestVersion>
}
