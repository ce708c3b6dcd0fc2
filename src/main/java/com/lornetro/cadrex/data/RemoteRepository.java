/*
 * Builds a cold Completable that POSTs a URL-encoded form to registerUrl; the request runs on the
 * IO scheduler once per subscription, and completion or error arrives on the main thread.
 */
package com.lornetro.cadrex.data;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Registers premium users with the server. */
public final class RemoteRepository {
    /** The server's register address (R.string.register_url), set by App. */
    public static String registerUrl;

    /** Posts the name and email; completes on the main thread, or fails with the server's refusal. */
    public static Completable register(String name, String email) {
        return Completable.fromAction(() -> {
            // registerUrl is read only when the Completable is subscribed, so it must be set by
            // then, not merely before register is called.
            HttpURLConnection connection = (HttpURLConnection) new URL(registerUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Null fields are sent empty, and URLEncoder turns a name like "A B" into "A+B", so an
            // "&" or "=" in the input cannot split the form.
            String form = "name=" + URLEncoder.encode(name == null ? "" : name, "UTF-8")
                    + "&email=" + URLEncoder.encode(email == null ? "" : email, "UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200, even 201 or 204, fails the Completable with an
            // IOException.
            int code = connection.getResponseCode();
            connection.disconnect();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Registration refused: HTTP " + code);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
