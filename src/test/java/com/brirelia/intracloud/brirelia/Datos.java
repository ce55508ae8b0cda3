package com.brirelia.intracloud.brirelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: the server's sample answer (datos.json), the store filled from it as a receive
 * fills it, and the screens as the app opens one another.
 */
class Datos {

    static String json() throws Exception {
        return new String(Datos.class.getResourceAsStream("/datos.json").readAllBytes(), StandardCharsets.UTF_8);
    }

    static pickingDataSource store() {
        pickingDataSource db = new pickingDataSource(RuntimeEnvironment.getApplication());
        db.open();
        return db;
    }

    static pickingDataSource cargar() throws Exception {
        pickingDataSource db = store();
        db.recibirPicking(new JSONObject(json()));
        return db;
    }

    static MainActivity inicio() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The screen that desde has just started, opened with its intent.
     */
    static <T extends Activity> T siguiente(Activity desde, Class<T> clase) {
        Intent intent = shadowOf(desde).getNextStartedActivity();
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    /**
     * A code from the reader: its text, then Enter.
     */
    static void leer(Activity a, String codigo) {
        EditText edtBarCode = a.findViewById(R.id.edtBarCode);
        edtBarCode.setText(codigo);
        edtBarCode.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The text of the newest snackbar on the screen, "" when there is none.
     */
    static String snackbar(Activity a) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        ViewGroup content = a.findViewById(android.R.id.content);
        TextView texto = content.getChildAt(content.getChildCount() - 1).findViewById(R.id.snackbar_text);
        return texto == null ? "" : texto.getText().toString();
    }

    /**
     * Lets the main thread run until hecho holds, for work done off it (5 s at most).
     */
    static void esperar(BooleanSupplier hecho) throws InterruptedException {
        for (int i = 0; i < 250 && !hecho.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(hecho.getAsBoolean());
    }
}
