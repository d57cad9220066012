/*
 * Tests binder plumbing of the Firebase auth client with real Parcels and two hand-written binder
 * ends: Service checks the auth service interface token and records each incoming call, and
 * Callbacks records which of its methods ran. send writes the callbacks interface token and then
 * the arguments in the layout that read expects. Tests drive either side by transaction code and
 * compare the recorded strings in order.
 */
package com.google.firebase.auth.a.a;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth.zzaj;
import com.google.android.gms.internal.firebase_auth.zzao;
import com.google.android.gms.internal.firebase_auth.zzav;
import com.google.android.gms.internal.firebase_auth.zzbf;
import com.google.android.gms.internal.firebase_auth.zzx;
import com.google.firebase.auth.EmailAuthCredential;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.c.b;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class FirebaseInternalsTest {
    private static final String CALLBACKS = "com.google.firebase.auth.api.internal.IFirebaseAuthCallbacks";

    /**
     * Each method appends its own number and its argument values, so the recorded list shows which
     * method a transaction code reached and that its arguments were read in order.
     */
    static class Callbacks extends t {
        final List<String> calls = new ArrayList<>();
        public void a(zzao v) { calls.add("1 " + v.value); }
        public void a(zzao v, zzaj e) { calls.add("2 " + v.value + " " + e.value); }
        public void a(zzx v) { calls.add("3 " + v.value); }
        public void a(zzav v) { calls.add("4 " + v.value); }
        public void a(Status s) { calls.add("5 " + s.getStatusCode()); }
        public void a() { calls.add("6"); }
        public void b() { calls.add("7"); }
        public void a(String v) { calls.add("8 " + v); }
        public void b(String v) { calls.add("9 " + v); }
        public void a(PhoneAuthCredential c) { calls.add("10 " + c.phoneNumber); }
        public void c(String v) { calls.add("11 " + v); }
        public void a(Status s, PhoneAuthCredential c) { calls.add("12 " + s.getStatusCode() + " " + c.phoneNumber); }
        public void c() { calls.add("13"); }
    }

    /** The remote auth service: records each call's code and arguments and the callbacks binder. */
    static class Service extends Binder {
        final List<String> calls = new ArrayList<>();
        IBinder callbacks;

        @Override
        protected boolean onTransact(int code, Parcel d, Parcel reply, int flags) {
            d.enforceInterface("com.google.firebase.auth.api.internal.IFirebaseAuthService");
            String args;
            switch (code) {
                case 3: args = read(d, zzbf.CREATOR).value; break;
                case 29: args = read(d, EmailAuthCredential.CREATOR).email; break;
                case 23: args = read(d, PhoneAuthCredential.CREATOR).phoneNumber; break;
                case 1: args = d.readString(); break;
                default: args = d.readString() + " " + d.readString();
            }
            calls.add(code + " " + args);
            callbacks = d.readStrongBinder();
            reply.writeNoException();
            return true;
        }
    }

    static <T> T read(Parcel p, Parcelable.Creator<T> creator) {
        // An int 0 marks a null object; any other value is followed by the object's fields.
        return p.readInt() == 0 ? null : creator.createFromParcel(p);
    }

    /**
     * Strings are written as they are and every other argument as a flag of 1 followed by its
     * fields, matching read. The parcels are recycled even if transact throws, and the result is
     * transact's own, false when the receiver does not handle the code.
     */
    static boolean send(IBinder to, int code, Object... args) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(CALLBACKS);
        for (Object o : args) {
            if (o instanceof String) {
                data.writeString((String) o);
            } else {
                data.writeInt(1);
                ((Parcelable) o).writeToParcel(data, 0);
            }
        }
        try {
            return to.transact(code, data, reply, 0);
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    @Test
    public void serviceCallCarriesCallbacksThatAnswerThroughBinder() throws Exception {
        Callbacks callbacks = new Callbacks();
        Service service = new Service();

        new v(service).a("first", "second", callbacks);

        assertEquals(Arrays.asList("8 first second"), service.calls);
        // The binder recorded by the Service is a live endpoint: code 8 sent to it reaches the
        // Callbacks object's a(String) as "answer".
        assertTrue(send(service.callbacks, 8, "answer"));
        assertEquals(Arrays.asList("8 answer"), callbacks.calls);
    }

    @Test
    public void callbacksDispatchByCodeReadingArgumentsInOrder() throws Exception {
        Callbacks cb = new Callbacks();
        Status status = new Status(17);
        PhoneAuthCredential phone = new PhoneAuthCredential("+8210");
        // args[i] holds the arguments for code i + 1; the empty rows are codes that carry none.
        Object[][] args = {{new zzao("a")}, {new zzao("x"), new zzaj("y")}, {new zzx("c")}, {new zzav("d")},
                {status}, {}, {}, {"h"}, {"i"}, {phone}, {"k"}, {status, phone}, {}};
        for (int code = 1; code <= 13; code++) {
            assertTrue(send(cb, code, args[code - 1]));
        }
        assertEquals(Arrays.asList("1 a", "2 x y", "3 c", "4 d", "5 17", "6", "7", "8 h", "9 i", "10 +8210", "11 k",
                "12 17 +8210", "13"), cb.calls);

        // Codes 14 and 0 return false and record nothing, so the list still holds 13 entries.
        assertFalse(send(cb, 14, "h"));
        assertFalse(send(cb, 0));
        assertEquals(13, cb.calls.size());
    }

    @Test
    public void proxySendsEachCallUnderItsCode() {
        Callbacks cb = new Callbacks();
        Service service = new Service();
        v proxy = new v(service);

        proxy.a(new zzbf("req"), cb);
        // assertSame shows that the binder read by the Service is the very Callbacks object passed
        // in.
        assertSame(cb, service.callbacks);
        proxy.a(new EmailAuthCredential("a@b.c"), cb);
        proxy.a(new PhoneAuthCredential("+8210"), cb);
        proxy.a("value", cb);
        proxy.a("one", "two", cb);

        // Entries follow call order; each is the code followed by the argument text that Service
        // extracted for that code.
        assertEquals(Arrays.asList("3 req", "29 a@b.c", "23 +8210", "1 value", "8 one two"), service.calls);
    }

    @Test
    public void apiKeyMustBeGivenAndSurvivesCloning() {
        y options = new y("key");
        c copy = options.a();
        assertNotSame(options, copy);
        assertEquals("key", ((y) copy).b());
        // fail is reached only if construction returns, so each of the empty string and null must
        // raise IllegalArgumentException.
        for (String bad : new String[]{"", null}) {
            try {
                new y(bad);
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void tokenHolderEqualsByToken() {
        assertEquals(new b("tok"), new b("tok"));
        assertEquals(new b("tok").hashCode(), new b("tok").hashCode());
        assertEquals(new b(null), new b(null));
        assertNotEquals(new b("tok"), new b("other"));
        assertNotEquals(new b("tok"), new b(null));
        assertFalse(new b("tok").equals("tok"));
    }
}
