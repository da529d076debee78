/*
 * Declares the Retrofit calls for the catalog: paged and filtered item lists, categories, a single
 * item, the user's shelf, and renting or returning an item. Each call is a GET whose arguments
 * become query parameters, and each returns the raw Response so the caller reads and parses the
 * body itself, for example with ServerImpl.GetResponseBody.
 */
package pl.quaderex.publisher.talvivan.dao.server;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public class ServerContentModule {

  public interface ServerContentModuleRequest {

    @GET("/getAllitems.json")
    Response getAllitems(@Query("userId") Integer userId, @Query("limit") Integer limit, @Query("offset") Integer offset,
                         @Query("sortType") Integer sortType, 
                         @Query(value = "searchPhrase", encodeValue = false) String searchPhrase,
                         @Query("categoryId") Integer categoryId, 
                         @Query("abonament") String abonament, @Query("free") String free);

    @GET("/getCategories")
    Response geCategories(@Query("plain") String plain, @Query("full") String full);

    @GET("/getItem")
    Response getIitem(@Query("userId") Integer userId, @Query("itemId") Integer itemId);

    @GET("/getMyShelf")
    Response getMyShelf(@Query("userId") Integer userId,@Query("limit") Integer limit, @Query("offset") Integer offset,
    		                         @Query("sortType") Integer sortType, @Query(value = "searchPhrase", encodeValue = false) String searchPhrase,
    		                         @Query("categoryId") Integer categoryId);

    @GET("/rentItem")
    Response rentItem(@Query("userId") Integer userId, @Query("itemId") Integer itemId);
    
    @GET("/returnItem")
    Response returnItem(@Query("userId") Integer userId, @Query("itemId") Integer itemId);
  }

}
