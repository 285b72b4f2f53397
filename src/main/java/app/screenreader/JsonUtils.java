/*
 * Wraps Gson to convert between JSON text and objects; each call builds a new Gson instance, and
 * the parse methods print any exception and return null instead of throwing.
 */
package app.screenreader;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class JsonUtils {
    /**
     * 解析json -> instance
     */
    public static <T> T fromJsonClass(String json, Class<T> type) {
        T retType = null;
        try {
            retType = new Gson().fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retType;
    }


    /**
     * 解析json -> instance
     * -- 使用TypeToken保留泛型
     */
    public static <T> T fromJsonToken(String json, TypeToken<T> token) {
        T retType = null;
        try {
            // The token's Type keeps generic arguments; for example, a TypeToken for List<Foo>
            // yields Foo elements, which a plain Class cannot express.
            retType = new Gson().fromJson(json, token.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retType;
    }

    /**
     * instance -> json
     */
    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }

}
