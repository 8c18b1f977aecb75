/*
 * Produces an attestation result in one of two ways and reports failures as negative codes grouped
 * by stage. attest runs a reflective setup call and picks the first security provider whose name
 * starts with providerPrefix. It loads that provider's KeyStore and creates an RSA key pair under
 * a per-UID alias when no certificate is found. It then reads either the certificate chain or the
 * encoded key. attestWithService binds to a service, calls it on a worker thread through slot 2000
 * and waits up to five seconds. The encoded-key path and the service path both pass raw bytes
 * through parseCertData, which checks a length-prefixed layout.
 */
package com.tencent.turingfd.sdk.ams.ad;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.concurrent.atomic.AtomicReference;

public class Sagittarius {
    /**
     * Pairs a status with a parsed certificate; parseCertData returns code 0 with a cert on
     * success and a negative code with a null cert otherwise.
     */
    public static class AttestResult {
        public int code;
        public Pyxis cert;

        public AttestResult(int i, Pyxis pyxis) {
            this.code = i;
            this.cert = pyxis;
        }
    }

    /**
     * Decoded once at class initialization; attest uses it to pick the keystore provider by name
     * prefix.
     */
    public static final String providerPrefix = AttestConstants.decode(AttestConstants.PROVIDER_PREFIX);

    /**
     * Codes by stage: -11xx setup reflection, -12xx provider search, -13xx keystore load, -15xx
     * generator, -16xx spec, -17xx initialize, -18xx key fetch, and -1901 when neither branch
     * returns. On success the result carries 0, 100, the milliseconds elapsed since entry and -1.
     */
    public static Pegasus attest() {
        long currentTimeMillis = System.currentTimeMillis();

        try {
            // An exception thrown by the setup method itself arrives wrapped in
            // InvocationTargetException and gives -1101.
            Class<?> cls = Class.forName(AttestConstants.decode(AttestConstants.SETUP_CLASS));
            Method declaredMethod = cls.getMethod(AttestConstants.decode(AttestConstants.SETUP_METHOD));
            declaredMethod.setAccessible(true);
            declaredMethod.invoke(null);
        } catch (InvocationTargetException e) {
            return Pegasus.localError(-1101);
        } catch (NoSuchMethodException e) {
            return Pegasus.localError(-1102);
        } catch (IllegalAccessException e) {
            return Pegasus.localError(-1103);
        } catch (ClassNotFoundException e) {
            return Pegasus.localError(-1104);
        }

        Provider[] providers = Security.getProviders();
        if (providers == null) {
            return Pegasus.localError(-1201);
        }
        int length = providers.length;
        String str = null;
        for (int i = 0; i < length; i++) {
            String name = providers[i].getName();
            if (name != null && name.startsWith(providerPrefix)) {
                str = name;
                break;
            }
        }
        if (TextUtils.isEmpty(str)) {
            return Pegasus.localError(-1202);
        }

        // A dot in the provider name selects the chain branch below and the value 16 for the spec;
        // without one the value is 4 and the encoded key is parsed instead. A name with one dot
        // splits into two parts, so dottedName is true.
        boolean dottedName = str.split("\\.").length > 1;

        KeyStore instance = null;

        try {
            instance = KeyStore.getInstance(str);
            // The store has to be loaded before any lookup, because KeyStore methods throw
            // KeyStoreException on an unloaded store.
            instance.load(null);
        } catch (KeyStoreException e) {
            return Pegasus.localError(-1301);
        } catch (NoSuchAlgorithmException e) {
            return Pegasus.localError(-1304);
        } catch (CertificateException e) {
            return Pegasus.localError(-1302);
        } catch (IOException e) {
            return Pegasus.localError(-1303);
        }

        int myUid = android.os.Process.myUid();

        boolean hasCertificate = false;
        try {
            // The alias includes the app's UID, so each app gets its own entry. Any failure here
            // counts as a missing certificate and leads to key generation.
            Certificate certificate = instance.getCertificate("dddd" + myUid);
            if (certificate != null) {
                hasCertificate = true;
            }
        } catch (Throwable e) {
        }

        if (!hasCertificate) {
            KeyPairGenerator instance2;

            try {
                instance2 = KeyPairGenerator.getInstance("RSA", str);
            } catch (NoSuchAlgorithmException e) {
                return Pegasus.localError(-1501);
            } catch (NoSuchProviderException e) {
                return Pegasus.localError(-1502);
            }

            AlgorithmParameterSpec spec = null;
            try {
                // A missing class or method while building the spec surfaces as a -16xx code
                // instead of propagating.
                spec = Orion.builder("dddd" + myUid + AttestConstants.decode(AttestConstants.ALIAS_SUFFIX), dottedName ? 16 : 4)
                        .setDigest("SHA-256")
                        .setPadding("PSS")
                        .build();
            } catch (ClassNotFoundException e) {
                return Pegasus.localError(-1601);
            } catch (NoSuchMethodException e) {
                return Pegasus.localError(-1602);
            } catch (IllegalAccessException e) {
                return Pegasus.localError(-1603);
            } catch (InvocationTargetException e) {
                return Pegasus.localError(-1604);
            } catch (InstantiationException e) {
                return Pegasus.localError(-1605);
            }

            try {
                instance2.initialize(spec);
            } catch (InvalidAlgorithmParameterException e) {
                return Pegasus.localError(-1701);
            }

            // Generation failures are swallowed; the lookups below decide the outcome, ending in
            // -1901 or a -18xx code when no usable entry exists.
            try {
                instance2.generateKeyPair();
            } catch (Throwable e) {
            }
        }

        if (dottedName) {
            Certificate[] certificateChain = null;
            try {
                // A KeyStoreException here is only printed and control falls through to -1901.
                // This branch keeps the entry, so a later call finds the certificate and skips
                // generation.
                certificateChain = instance.getCertificateChain("dddd" + myUid);
                Pyxis pyxis = new Pyxis(certificateChain);
                return new Pegasus(0, 100, System.currentTimeMillis() - currentTimeMillis, pyxis.value, -1);
            } catch (KeyStoreException e) {
                e.printStackTrace();
            }
        } else {
            Key key = null;
            try {
                key = instance.getKey("dddd" + myUid, AttestConstants.decode(AttestConstants.KEY_PASSWORD).toCharArray());
            } catch (KeyStoreException e) {
                return Pegasus.localError(-1801);
            } catch (NoSuchAlgorithmException e) {
                return Pegasus.localError(-1802);
            } catch (UnrecoverableKeyException e) {
                return Pegasus.localError(-1803);
            }
            if (key != null) {
                AttestResult aRes = parseCertData(key.getEncoded());

                int aCode = aRes.code;
                if (aCode != 0) {
                    return Pegasus.localError(aCode);
                }
                Pyxis tmpPy3 = aRes.cert;

                try {
                    // With the entry removed, the next call finds no certificate and generates a
                    // fresh key pair; a failed delete is ignored because the result is already in
                    // hand.
                    instance.deleteEntry("dddd" + myUid);
                } catch (Throwable e) {
                }

                return new Pegasus(0, 100, System.currentTimeMillis() - currentTimeMillis, tmpPy3.value, -1);
            }
        }
        return Pegasus.localError(-1901);
    }

    /**
     * Returns -2001 on timeout, -2002 when binding is refused, -2003 when a service call throws,
     * -2004 on disconnect, a -30xx code on bad data, and otherwise 0 with 200, elapsed
     * milliseconds and the service's status value.
     */
    public static Pegasus attestWithService(Context context) {
        long currentTimeMillis = System.currentTimeMillis();

        Intent intent = new Intent();
        intent.setAction(AttestConstants.decode(AttestConstants.SERVICE_ACTION));
        intent.setPackage(AttestConstants.decode(AttestConstants.SERVICE_PACKAGE));

        final Object lock = new Object();
        final AtomicReference<Pegasus> result = new AtomicReference<>();
        // Preset so that a wait that runs out returns -2001 without any callback having run.
        result.set(Pegasus.serviceError(-2001));

        final ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // onServiceConnected is delivered on the main thread, so the service calls run on
                // a new thread and hand their outcome back through result and lock.
                new Thread() {
                    @Override
                    public void run() {
                        IBinder binder = iBinder;
                        Octans octans;
                        if (binder == null) {
                            octans = null;
                        } else {
                            // A binder from the same process yields the local object directly, and
                            // a remote one is wrapped in a proxy. A null binder leaves octans
                            // null, so the first call throws and becomes -2003.
                            IInterface iInterface = binder.queryLocalInterface(Octans.Stub.DESCRIPTOR);
                            if (iInterface != null && iInterface instanceof Octans) {
                                octans = (Octans) iInterface;
                            } else {
                                octans = new Octans.Stub.Proxy(binder);
                            }
                        }
                        try {
                            // Slot 2000 is used for every call; a key is generated only when the
                            // slot has none.
                            if (!octans.hasKey(2000)) {
                                octans.generateKey(2000);
                            }

                            AttestResult aRes = parseCertData(octans.getAttestation(2000).data);
                            int aCode = aRes.code;
                            if (aCode != 0) {
                                result.set(Pegasus.serviceError(aCode));
                            } else {
                                Pyxis py = aRes.cert;
                                int tmpOffset = octans.getStatus();
                                result.set(new Pegasus(0, 200, System.currentTimeMillis() - currentTimeMillis, py.value, tmpOffset));
                            }
                        } catch (Throwable t) {
                            result.set(Pegasus.serviceError(-2003));
                        }
                        // Notifying before deleteKey lets the waiting caller return without
                        // waiting for cleanup.
                        synchronized (lock) {
                            lock.notify();
                        }

                        try {
                            octans.deleteKey(2000);
                        } catch (Throwable e) {
                            // A null octans or a failed call leaves the slot; the result is already taken.
                            e.printStackTrace();
                        }
                    }
                }.start();
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                result.set(Pegasus.serviceError(-2004));
                synchronized (lock) {
                    lock.notify();
                }
            }
        };
        // Flag 1 is Context.BIND_AUTO_CREATE, which starts the service if it is not running.
        boolean bound = context.getApplicationContext().bindService(intent, connection, 1);

        if (bound) {
            synchronized (lock) {
                try {
                    // An interrupt also ends the wait, and whatever result is set at that moment
                    // is returned.
                    lock.wait(5000L);
                } catch (InterruptedException e) {
                }
            }
            // The binding is released once the result is taken, whether it came or the wait ran out.
            context.getApplicationContext().unbindService(connection);
        } else {
            result.set(Pegasus.serviceError(-2002));
        }

        return result.get();
    }

    /**
     * Expected layout: a 4-byte little-endian length N, then N body bytes, then a non-empty tail.
     * Returns -3001 for null or fewer than 4 bytes, -3003 if N is negative or exceeds 1 MiB, -3004
     * if the data is shorter than 4+N, and -3005 if the tail is empty.
     */
    public static AttestResult parseCertData(byte[] data) {
        Pyxis pyxis;
        if (data != null) {
            int bodyLength = 0;
            if (data.length >= 4) {
                byte[] header = new byte[4];
                System.arraycopy(data, 0, header, 0, 4);
                // little-endian length prefix
                for (int i = 0; i < 4; i++) {
                    // Example: header bytes 0x10 0x00 0x00 0x00 give 16 + 0 + 0 + 0, so N is 16.
                    bodyLength += (header[i] & 255) << (i * 8);
                }
                // The 1 MiB cap bounds the allocation below; a top bit set in the last byte makes
                // the length negative, which is refused the same way.
                if (bodyLength < 0 || bodyLength > 1048576) {
                    return new AttestResult(-3003, null);
                }

                byte[] body = new byte[bodyLength];

                // With N capped at 1 MiB, bodyLength + 4 cannot overflow. For N = 16, 19 bytes of
                // data give -3004, 20 bytes leave an empty tail and give -3005, and 25 bytes leave
                // a 5-byte tail and succeed.
                if (data.length >= bodyLength + 4) {
                    System.arraycopy(data, 4, body, 0, bodyLength);

                    // The body is decoded with the platform default charset, which is UTF-8 on
                    // Android, and becomes the certificate value.
                    String str = new String(body);
                    pyxis = new Pyxis(str, "");

                    int length = data.length - (bodyLength + 4);
                    if (length == 0) {
                        return new AttestResult(-3005, null);
                    }
                    byte[] tail = new byte[length];
                    System.arraycopy(data, bodyLength + 4, tail, 0, length);

                    String encodeToString = Base64.encodeToString(tail, 2);

                    return new AttestResult(0, pyxis);
                }
                return new AttestResult(-3004, null);
            }
            return new AttestResult(-3001, null);
        }
        return new AttestResult(-3001, null);
    }
}
