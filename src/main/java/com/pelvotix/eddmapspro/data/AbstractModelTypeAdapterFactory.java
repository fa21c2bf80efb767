package com.pelvotix.eddmapspro.data;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.sql.Property;

import java.io.IOException;

/**
 * Type adapter factory for {@link AbstractModel} that allows use
 * as a model object in Retrofit.
 *
 * @param <AM> type of the model
 */
public class AbstractModelTypeAdapterFactory<AM> implements TypeAdapterFactory {

    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> type) {
        // Only AbstractModel subclasses get the custom adapter. Returning null lets Gson choose
        // its usual adapter for every other type.
        if (AbstractModel.class.isAssignableFrom(type.getRawType())) {
            return (TypeAdapter<T>) abstractModelTypeAdapter(gson, (TypeToken<AM>) type);
        }
        return null;
    }

    private TypeAdapter<AM> abstractModelTypeAdapter(final Gson gson, final TypeToken<AM> type) {
        // The delegate skips this factory, so writing uses Gson's next adapter for the type
        // instead of coming back here.
        final TypeAdapter delegate = gson.getDelegateAdapter(this, type);
        return new TypeAdapter<AM>() {

            @Override
            public void write(JsonWriter out, AM value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            public AM read(JsonReader in) throws IOException {
                // The whole object is read into a tree first, so columns can be looked up by name
                // in any order. Keys with no matching property are ignored.
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return null;
                }
                JsonObject object = gson.getAdapter(JsonObject.class).read(in);
                Class<?> rawType = type.getRawType();
                AbstractModel model = null;
                try {
                    // Each model class must declare a static PROPERTIES array and a no-argument
                    // constructor. Otherwise the exception is logged and the parse fails.
                    Property<?>[] props =
                            (Property<?>[]) rawType.getDeclaredField("PROPERTIES").get(null);

                    model = (AbstractModel) rawType.newInstance();

                    for (Property<?> prop : props) {
                        JsonElement element = object.get(prop.getName());
                        // A key absent from the JSON or holding null leaves that column unset
                        // rather than writing a default.
                        if (element == null || element.isJsonNull()) {
                            continue;
                        }

                        if (prop instanceof Property.StringProperty) {
                            // Array values for string columns are stored as their JSON text
                            if (element instanceof JsonArray) {
                                model.set((Property.StringProperty) prop, element.getAsJsonArray().toString());
                            } else {
                                // A JSON object here throws. The catch below then fails the
                                // parse.
                                model.set((Property.StringProperty) prop, element.getAsString());
                            }
                        } else if (prop instanceof Property.BooleanProperty) {
                            model.set((Property.BooleanProperty) prop, element.getAsBoolean());
                        } else if (prop instanceof Property.DoubleProperty) {
                            model.set((Property.DoubleProperty) prop, element.getAsDouble());
                        } else if (prop instanceof Property.IntegerProperty) {
                            model.set((Property.IntegerProperty) prop, element.getAsInt());
                        } else if (prop instanceof Property.LongProperty) {
                            // Properties of any other type are skipped without notice.
                            model.set((Property.LongProperty) prop, element.getAsLong());
                        }
                    }
                } catch (Exception e) {
                    // Failures are logged and then reported to the caller as a parse error.
                    e.printStackTrace();
                    throw new JsonParseException(e);
                }

                return (AM) model;
            }
        };
    }
}
