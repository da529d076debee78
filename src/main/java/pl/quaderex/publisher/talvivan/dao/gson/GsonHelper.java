/*
 * Builds one shared Gson that tolerates loosely typed JSON: Boolean fields accept true/false,
 * numbers or strings, and Integer fields accept numbers, numeric strings or booleans. Only fields
 * marked with @Expose are read or written, and nulls are written out. Callers either take the Gson
 * itself or use the toJson and fromJson pass-throughs.
 */
package pl.quaderex.publisher.talvivan.dao.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

public class GsonHelper {

	/**
	 * Writes a JSON boolean. When reading, any nonzero number is true (0 gives false, 5 gives
	 * true), and a string is true only if it equals "true" ignoring case, so "1" gives false.
	 */
	private static final TypeAdapter<Boolean> booleanAsIntAdapter = new TypeAdapter<Boolean>() {
		@Override
		public void write(JsonWriter out, Boolean value) throws IOException {
			if (value == null) {
				out.nullValue();
			} else {
				out.value(value.booleanValue());
			}
		}

		@Override
		public Boolean read(JsonReader in) throws IOException {
			JsonToken peek = in.peek();
			Boolean result;
			switch (peek) {
			case BOOLEAN:
				result = in.nextBoolean();
				break;
			case NULL:
				in.nextNull();
				result = null;
				break;
			case NUMBER:
				// nextInt rejects non-integral numbers such as 1.5 with a NumberFormatException.
				result = in.nextInt() != 0;
				break;
			case STRING:
				result = Boolean.parseBoolean(in.nextString());
				break;
			default:
				// Arrays and objects end up here.
				throw new IllegalStateException("Expected BOOLEAN or NUMBER but was " + peek);
			}
			return result;
		}
	};

	/**
	 * Writes a JSON number. When reading, true gives 1 and false gives 0, and a numeric string
	 * such as "42" gives 42, while a non-numeric string makes nextInt throw.
	 */
	private static final TypeAdapter<Integer> intAsBooleanAdapter = new TypeAdapter<Integer>() {

		@Override
		public void write(JsonWriter out, Integer value) throws IOException {
			if (value == null) {
				out.nullValue();
			} else {
				out.value(value);
			}
		}

		@Override
		public Integer read(JsonReader in) throws IOException {
			JsonToken peek = in.peek();
			Integer result;
			switch (peek) {
			case BOOLEAN:
				result = in.nextBoolean() ? 1 : 0;
				break;
			case NULL:
				in.nextNull();
				result = null;
				break;
			case NUMBER:
			case STRING:
				result = in.nextInt();
				break;
			default:
				throw new IllegalStateException("Expected BOOLEAN or NUMBER but was " + peek);
			}
			return result;
		}
	};

	private static GsonHelper mInstance = null;
	private final Gson mGson;

	public static GsonHelper getInstance() {
		if (mInstance == null) {
			mInstance = new GsonHelper();
		}
		return mInstance;
	}

	private GsonHelper() {
		// Only boxed Integer is registered, so primitive int fields keep Gson's default number
		// handling and do not accept booleans.
		mGson = new GsonBuilder().registerTypeAdapterFactory(new ItemTypeAdapterFactory()).registerTypeAdapter(Boolean.class, booleanAsIntAdapter)
				.registerTypeAdapter(boolean.class, booleanAsIntAdapter).registerTypeAdapter(Integer.class, intAsBooleanAdapter)
				.excludeFieldsWithoutExposeAnnotation().serializeNulls().create();
	}

	public Gson getGson() {
		return mGson;
	}

	public String toJson(Object src) {
		return mGson.toJson(src);
	}

	public <T> T fromJson(String json, Class<T> classOfT) {
		return mGson.fromJson(json, classOfT);
	}

	public <T> T fromJson(String json, Type typeOfT) {
		return mGson.fromJson(json, typeOfT);
	}

}
