package com.pelvotix.eddmapspro.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Custom Converter for Retrofit objects. This works by internally building a Gson
 * Json object converter using the {@link AbstractModelTypeAdapterFactory} and then
 * delegating the rest of the parsing to Gson.
 */
public class DataConverter extends Converter.Factory {
    /**
     * A new Gson is built for each requested type. The returned converter keeps it, so every parse
     * of that type reuses the same instance. Only responses are handled here, because the base
     * class returns null for request bodies.
     */
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
        // Setup the raw Gson adapter for the data conversion
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new AbstractModelTypeAdapterFactory<>())
                .create();
        // The adapter is resolved once, so the AbstractModel factory applies to the top-level type
        // and to any model types nested inside it.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new ResponseBodyConverter<>(gson, adapter);
    }

    /*
     * ResponseBodyConverter handles converting the data object to the Gson object and retriving
     * the object from the converter. This closes the response body and can through IOExceptions.
     */
    static class ResponseBodyConverter<T> implements Converter<ResponseBody, T> {
        /**
         * Kept so that readers are created with this Gson's settings.
         */
        private final Gson gson;
        private final TypeAdapter<T> adapter;

        /** Sets up the converter for use and saved the gson object and adapter. */
        public ResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        /**
         * Handles the conversion of parsing data from the string into the Object specified in the
         * adapter. The result is also closed for any connections.
         *
         * @param value body to parse into object
         *
         * @return converted object
         *
         * @throws IOException if there is an error during the conversion
         */
        @Override
        public T convert(ResponseBody value) throws IOException {
            JsonReader jsonReader = gson.newJsonReader(value.charStream());
            try {
                return adapter.read(jsonReader);
            } finally {
                // The body is closed even when parsing throws, so the underlying connection is
                // released.
                value.close();
            }
        }
    }
}
