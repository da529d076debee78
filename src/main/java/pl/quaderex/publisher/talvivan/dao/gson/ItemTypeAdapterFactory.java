/*
 * Wraps the normal adapter of every type. Reading first builds the whole JSON tree, unwraps a
 * "data" member when there is one, and hands the tree to the normal adapter; writing passes
 * through unchanged.
 */
package pl.quaderex.publisher.talvivan.dao.gson;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads the server's answers, which wrap their content as {"error_code": ..., "message": ...,
 * "data": ...}: a JSON object with a "data" member is read as that member.
 */
public class ItemTypeAdapterFactory implements TypeAdapterFactory {

	@Override
	public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
		// getDelegateAdapter skips this factory, so the wrapped adapter is the one Gson would use
		// without it, and reading does not loop back here.
		final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
		final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);

		return new TypeAdapter<T>() {
			@Override
			public void write(JsonWriter out, T value) throws IOException {
				delegate.write(out, value);
			}

			@Override
			public T read(JsonReader in) throws IOException {
				JsonElement element = elementAdapter.read(in);
				// For example, {"error_code":0,"data":{"id":1}} is read as {"id":1}; an array, or
				// an object without data, is read as it stands.
				if (element.isJsonObject() && ((JsonObject) element).has("data")) {
					element = ((JsonObject) element).get("data");
				}
				return delegate.fromJsonTree(element);
			}
		}.nullSafe();
	}
}
