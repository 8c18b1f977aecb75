/*
 * Makes ids from a random UUID with its four hyphens removed, leaving 32 hex characters.
 */
package sdk.util;

import java.util.UUID;

public class IdGenerator {

    /**
     * A new unique device id.
     */
    public static String generateId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
