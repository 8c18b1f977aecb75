/*
 * Finds out at runtime which generation of a device advertising-identifier library is on the
 * classpath and drives it entirely through reflection, so this class compiles without depending on
 * it. InitEntry checks for known classes to log the generation it finds and, for the oldest
 * generations, calls their static initializer. InitSdk goes through getDid, which uses the same
 * class checks to choose a make method. Each make method builds a dynamic proxy for the library's
 * listener interface, and the proxy passes the supplier object to makeResult, which reads ids by
 * getter name and sends them to the callback interfaces declared here. The only state kept across
 * calls is isCertInit, so the certificate step of the newest path is retried on each call until it
 * succeeds.
 */
package com.obmetro.okgame.in.helper.plugin.mdid;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import sdk.util.ActivateHelper;
import sdk.util.PrefsHelper;
import taltevel.mdid.MdidSdk;

public class OkMdidSdkImp implements MdidSdk {

    /**
     * Tag for every log line written by this class.
     */
    public final String TAG = "OkMdidSdkImp";

    /**
     * Set only by makeMdid26 from the certificate call's Boolean result; once true, later calls
     * skip that call, while false or a null result keeps it false so the next call tries again.
     */
    public boolean isCertInit = false;

    /**
     * 回调监听
     */
    public interface IdCallback {
        /**
         * Receives either a reflective exception's simple class name or a short message; the make
         * methods call it only when the callback is non-null.
         */
        void onError(String msg);
    }

    /**
     * oaid回调
     */
    public interface OaidCallback extends IdCallback {
        void onOaid(String s);
    }

    public interface AaidCallback extends IdCallback {
        void onAaid(String s);
    }

    public interface VaidCallback extends IdCallback {
        void onVaid(String s);
    }

    /**
     * makeResult tests for this type first, so one supplier produces onOaid, onVaid and onAaid in
     * that order; otherwise the object would match the OaidCallback branch and receive only the
     * OAID.
     */
    public interface AllIdsCallback extends OaidCallback, VaidCallback, AaidCallback {
    }

    @Override
    public void InitEntry(Context context) {
        // Checks go from newest to oldest, and the first class found decides the branch; getDid
        // uses the same order, so both pick the same generation.
        try {
            Class.forName("com.bun.miitmdid.core.CertChecker");
            // The native library is loaded only in the branch where the newest generation's class
            // is present.
            System.loadLibrary("nllvm1623827671");
            Log.i(TAG, "current oaid version: 1.0.26");
        } catch (ClassNotFoundException e) {
            try {
                // 1.0.25
                Class.forName("com.bun.miitmdid.core.MainMdidSdk");
                Log.i(TAG, "current oaid version: 1.0.25");
            } catch (ClassNotFoundException e2) {
                // older versions: call 'com.bun.miitmdid.core.JLibrary.InitEntry()' by reflection
                try {
                    // JLibrary exists only in the oldest generations; its static InitEntry is
                    // invoked with a null receiver, and if that fails the exception is printed and
                    // the checks below still run, so the version is still logged.
                    Class jLibrary = Class.forName("com.bun.miitmdid.core.JLibrary");
                    try {
                        Method init = jLibrary.getDeclaredMethod("InitEntry", Context.class);
                        init.invoke(null, context);
                    } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e3) {
                        e3.printStackTrace();
                    }

                    // 1.0.13
                    try {
                        // Both classes must resolve for a generation to be reported; 1.0.13 keeps
                        // them in a different package from 1.0.10.
                        Class.forName("com.bun.supplier.IIdentifierListener");
                        Class.forName("com.bun.supplier.IdSupplier");
                        Log.i(TAG, "current oaid version: 1.0.13");
                    } catch (ClassNotFoundException ex) {
                        // 1.0.10
                        try {
                            Class.forName("com.bun.miitmdid.core.IIdentifierListener");
                            Class.forName("com.bun.miitmdid.supplier.IdSupplier");
                            Log.i(TAG, "current oaid version: 1.0.10");
                        } catch (ClassNotFoundException exc) {
                            Log.i(TAG, "there is no any oaid version had selected");
                        }
                    }
                } catch (ClassNotFoundException ex) {
                    // Reached only when JLibrary itself cannot be loaded.
                    Log.d(TAG, "there is no any oaid(1.0.10 ; 1.0.13; 1.0.25; 1.0.26) support library exist");
                }
            }

        }
    }

    /**
     * 获取oaid，并在回调后调用激活
     *
     * @return InitSdk返回的结果码，出错时为-1
     */
    @Override
    public int InitSdk(Context context) {
        // Every outcome of the callback (id, empty id, error) ends in callActivate, so activation
        // runs once the listener or error path fires; a result code after which the SDK calls
        // nothing back activates here. The OAID is stored only when non-empty, and before
        // activation.
        int did = getDid(context, new OaidCallback() {
            @Override
            public void onOaid(String s) {
                // A null id and an empty id are treated the same: this call stores nothing and
                // goes straight to activation.
                if (TextUtils.isEmpty(s)) {
                    Log.i(TAG, " support return oaid value is empty ");
                    callActivate(context);
                } else {
                    Log.i(TAG, " support " + s);
                    PrefsHelper.setOaid(context, s);
                    callActivate(context);
                }
            }

            @Override
            public void onError(String msg) {
                Log.d(TAG, "onOtherError: " + msg);
                callActivate(context);
            }
        });

        // result codes returned by InitSdk
        if (did == 1008616) {
            Log.w(TAG, "证书未初始化或证书无效，SDK内部不会回调onSupport");
            callActivate(context);
        } else if (did == 1008612) {
            Log.w(TAG, "不支持的设备, SDK内部不会回调onSupport");
            callActivate(context);
        } else if (did == 1008613) {
            Log.w(TAG, "加载配置文件出错, SDK内部不会回调onSupport");
            callActivate(context);
        } else if (did == 1008611) {
            Log.w(TAG, "不支持的设备厂商, SDK内部不会回调onSupport");
            callActivate(context);
        } else if (did == 1008615) {
            Log.w(TAG, "sdk调用出错, SSDK内部不会回调onSupport");
            callActivate(context);
        } else if (did == 1008614) {
            // callActivate is not called for this code or the next one, because the listener path
            // above makes that call.
            Log.i(TAG, "获取接口是同步的，SDK内部会回调onSupport");
        } else if (did == 1008610) {
            Log.i(TAG, "获取接口是同步的，SDK内部会回调onSupport");
        } else {
            // A -1 that follows a caught exception has already gone through onError, and so
            // through callActivate, before getDid returned; this branch only logs.
            Log.w(TAG, "getDid: unknown code: " + did);
        }

        // The library's raw code, or -1, is passed back to the caller unchanged.
        return did;
    }

    /**
     * Every activation path in this class ends here.
     */
    private void callActivate(Context context) {
        ActivateHelper.activateWhenReady(context);
    }

    /**
     * The callback is handed through unchanged, and it may fire inside the reflective InitSdk
     * invocation or afterwards, so callers should not assume either order.
     */
    public int getDid(Context context, IdCallback callback) {
        try {
            Class.forName("com.bun.miitmdid.core.CertChecker");
            return makeMdid26(context, callback);
        } catch (ClassNotFoundException e1) {
            // 1.0.25
            try {
                Class.forName("com.bun.miitmdid.core.MainMdidSdk");
                return makeMdid25(context, callback);
            } catch (ClassNotFoundException e2) {
                // 1.0.13 and 1.0.10
                return makeMdid10And13(context, callback);
            }
        }
    }

    /**
     * load certification file as a pem string
     *
     * @param fileName name of the pem file in assets
     * @return pem string
     */
    public String loadPemFromAssetFile(Context context, String fileName) {
        // Try-with-resources closes the reader and the stream even when reading fails.
        try (InputStream is = context.getAssets().open(fileName);
             BufferedReader in = new BufferedReader(new InputStreamReader(is))) {
            StringBuilder builder = new StringBuilder();
            for (String line; (line = in.readLine()) != null; ) {
                // Every line gets a trailing '\n', so the lines "A" and "B" become "A\nB\n" even
                // if the file has no final newline.
                builder.append(line).append('\n');
            }
            return builder.toString();
        } catch (IOException e) {
            Log.e(TAG, "loadPemFromAssetFile failed");
        }
        // Reached after an IOException, which includes a missing asset.
        return "";
    }

    /**
     * MSA SDK 1.0.26 版本
     */
    private int makeMdid26(Context context, IdCallback callback) {
        try {
            // The asset name is the package name plus ".cert.pem"; for example, package
            // com.example.app reads com.example.app.cert.pem. A missing file yields "", and the
            // certificate call still runs with that value.
            String certificate = loadPemFromAssetFile(context, context.getPackageName() + ".cert.pem");

            Class<?> sdkClazz = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            Method initCert = sdkClazz.getDeclaredMethod("InitCert", Context.class, String.class);
            if (!isCertInit) {
                Object rt = initCert.invoke(null, context, certificate);
                // Only a non-null result can change the flag.
                if (rt != null) {
                    isCertInit = (boolean) rt;
                }
                if (!isCertInit) {
                    Log.w(TAG, "makeMdid26: 证书初始化失败");
                }
            }

            Class<?> idListenerClazz = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
            Class<?> idSupplierClazz = Class.forName("com.bun.miitmdid.interfaces.IdSupplier");

            Object oaIdListener = Proxy.newProxyInstance(OkMdidSdkImp.class.getClassLoader(), new Class[]{idListenerClazz},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            // The supplier is taken from the only argument or from the second of
                            // two; other argument counts and a null supplier produce no callback.
                            if (args.length > 0) {
                                Object idSupplier = null;
                                if (args.length == 1) {
                                    idSupplier = args[0];
                                } else if (args.length == 2) {
                                    idSupplier = args[1];
                                }

                                if (idSupplier != null) {
                                    makeResult(callback, idSupplierClazz, idSupplier);
                                }
                            }
                            // Null is returned as the result of the listener method call.
                            return null;
                        }
                    });

            Method initSdk = sdkClazz.getDeclaredMethod("InitSdk", Context.class,
                    boolean.class, idListenerClazz);
            // Here InitSdk is called on an instance created with the helper's no-argument
            // constructor; the literal true fills its boolean parameter.
            Object returnCode = initSdk.invoke(sdkClazz.newInstance(), context, true,
                    oaIdListener);

            if (returnCode != null) {
                // Unboxes the Integer returned by the library; a null code falls through to the
                // final return -1 without an onError call.
                return (int) returnCode;
            }
        } catch (ClassNotFoundException e) {
            // Each reflective failure sends its exception class name to the callback and then
            // falls through to return -1.
            e.printStackTrace();
            if (callback != null) {
                callback.onError("ClassNotFoundException");
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError("NoSuchMethodException");
            }
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError("InvocationTargetException");
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError("InstantiationException");
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError("IllegalAccessException");
            }
        }
        return -1;
    }

    /**
     * MSA SDK 1.0.25 版本
     */
    private int makeMdid25(Context context, IdCallback callback) {
        try {
            Class<?> sdkClazz = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");

            Class<?> idListenerClazz = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
            Class<?> idSupplierClazz = Class.forName("com.bun.miitmdid.interfaces.IdSupplier");

            Object oaIdListener = Proxy.newProxyInstance(OkMdidSdkImp.class.getClassLoader(), new Class[]{idListenerClazz},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            // This generation's listener is handled only when it is called with
                            // exactly two arguments, and the supplier is the second one.
                            if (args.length != 2) {
                                return null;
                            }
                            final Object idSupplier = args[1];
                            makeResult(callback, idSupplierClazz, idSupplier);
                            return null;
                        }
                    });

            Method initSdk = sdkClazz.getDeclaredMethod("InitSdk", Context.class,
                    boolean.class, idListenerClazz);
            Object ret = initSdk.invoke(sdkClazz.newInstance(), context, true, oaIdListener);
            // Unboxes the Integer result code returned by the library.
            return (int) ret;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError("ClassNotFoundException");
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError("NoSuchMethodException");
            }
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError("InvocationTargetException");
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError("InstantiationException");
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError("IllegalAccessException");
            }
        }
        return -1;
    }

    /**
     * MSA SDK 1.0.13 and 1.0.10 版本
     */
    private int makeMdid10And13(Context context, IdCallback callback) {
        try {
            // The two oldest generations share this class name; only their listener and supplier
            // packages differ.
            Class<?> sdkClazz = Class.forName("com.bun.miitmdid.core.MdidSdk");

            // The instance is created before the interface checks, so a failing constructor
            // reports InstantiationException even when the interfaces are present.
            Object sdkInstance = sdkClazz.newInstance();
            Class<?> idListenerClazz = null;
            Class<?> idSupplierClazz = null;

            // MSA SDK 1.0.13
            try {
                idListenerClazz = Class.forName("com.bun.supplier.IIdentifierListener");
                idSupplierClazz = Class.forName("com.bun.supplier.IdSupplier");
            } catch (ClassNotFoundException ignored) {
                Log.d(TAG, "getDid: 未找到mdid13的库");
                // MSA SDK 1.0.10
                try {
                    // Both fields are set again here, so a half-found 1.0.13 pair is replaced by
                    // the 1.0.10 lookup.
                    idListenerClazz = Class.forName("com.bun.miitmdid.core.IIdentifierListener");
                    idSupplierClazz = Class.forName("com.bun.miitmdid.supplier.IdSupplier");
                } catch (ClassNotFoundException e) {
                    Log.d(TAG, "getDid: 未找到mdid10的库");
                }
            }

            // Either value being null means no complete listener and supplier pair was found; for
            // example, a 1.0.10 listener without its supplier ends here.
            if (idListenerClazz == null || idSupplierClazz == null) {
                if (callback != null) {
                    callback.onError("没有找到Mdid相关的库");
                }
                return -1;
            }

            // The lambda-free anonymous class below can capture only effectively final locals, and
            // idSupplierClazz is reassigned above, so a final copy is needed.
            final Class<?> supplierClass = idSupplierClazz;
            // Unlike the newer generations, this InitSdk takes no boolean parameter, and the call
            // is made on the instance created above.
            Method initSdk = sdkClazz.getDeclaredMethod("InitSdk", Context.class, idListenerClazz);
            Object oaIdListener = Proxy.newProxyInstance(OkMdidSdkImp.class.getClassLoader(), new Class[]{idListenerClazz},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            // The supplier is read from the second argument of the listener call.
                            makeResult(callback, supplierClass, args[1]);
                            return null;
                        }
                    });

            // The result is unboxed in the same way as in the newer paths.
            Object ret = initSdk.invoke(sdkInstance, context, oaIdListener);
            return (int) ret;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError("ClassNotFoundException");
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError("NoSuchMethodException");
            }
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError("InvocationTargetException");
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError("InstantiationException");
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError("IllegalAccessException");
            }
        }
        return -1;
    }

    /**
     * The most specific interface is checked first, and each getter is called only when that id is
     * needed; for example, the OaidCallback that InitSdk passes leads to one getOAID call and one
     * onOaid call. Ids are read by method name because the supplier type is not known at compile
     * time.
     */
    private void makeResult(IdCallback callback, Class<?> idSupplier, Object idInstance) {
        if (callback instanceof AllIdsCallback) {
            String oaId = getReturnValue(idSupplier, idInstance, "getOAID");
            String vaId = getReturnValue(idSupplier, idInstance, "getVAID");
            String aaId = getReturnValue(idSupplier, idInstance, "getAAID");
            ((AllIdsCallback) callback).onOaid(oaId);
            ((AllIdsCallback) callback).onVaid(vaId);
            ((AllIdsCallback) callback).onAaid(aaId);
        } else if (callback instanceof OaidCallback) {
            String oaId = getReturnValue(idSupplier, idInstance, "getOAID");
            ((OaidCallback) callback).onOaid(oaId);
        } else if (callback instanceof VaidCallback) {
            String vaId = getReturnValue(idSupplier, idInstance, "getVAID");
            ((VaidCallback) callback).onVaid(vaId);
        } else if (callback instanceof AaidCallback) {
            String aaId = getReturnValue(idSupplier, idInstance, "getAAID");
            ((AaidCallback) callback).onAaid(aaId);
        }
    }

    private String getReturnValue(Class<?> clazz, Object object, String method) {
        String id = null;
        try {
            // getDeclaredMethod searches only the methods declared on clazz itself, which here is
            // the supplier interface, and not those of its superinterfaces.
            Method getter = clazz.getDeclaredMethod(method);
            // A lookup or invoke failure, or a getter that returns null, returns null.
            id = (String) getter.invoke(object);
        } catch (IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return id;
    }
}
