/*
 * Part of the Facebook SDK stand-in: the account that the stand-in signs in as, read from
 * facebook-standin.properties on the class path (keys id, name, email, birthday, access_token).
 * System properties "facebook.standin.<key>" override it, so a run can sign in as another user.
 */
package com.facebook;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

final class StandInAccount {

    private StandInAccount() {
    }

    static String get(String key) {
        Properties properties = new Properties();
        InputStream in = StandInAccount.class.getClassLoader().getResourceAsStream("facebook-standin.properties");
        if (in != null) {
            try {
                properties.load(in);
                in.close();
            } catch (IOException e) {
                return null;
            }
        }
        return System.getProperty("facebook.standin." + key, properties.getProperty(key));
    }
}
