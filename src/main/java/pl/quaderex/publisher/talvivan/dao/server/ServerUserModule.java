/*
 * Declares the Retrofit GET calls for logging in, logging a device out and setting a user's
 * parent; each returns the raw Response for the caller to parse.
 */
package pl.quaderex.publisher.talvivan.dao.server;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public class ServerUserModule {

  public interface ServerUserModuleRequest {
    @GET("/login")
    Response login(@Query(value = "name", encodeValue = false) String name,
        @Query(value = "password", encodeValue = false) String password, @Query("deviceId") String deviceId);

    @GET("/logout")
    Response logout(@Query("userId") int userId, @Query("deviceId") String deviceId);


    @GET("/setParent")
    Response setParent(@Query("userId") int userId, @Query("parentId") int parentId);

  }

}
