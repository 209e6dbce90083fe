package stubs;

import java.io.File;

/**
 * Starts both stand-ins (not part of the app): the backend server ({@link Backend}) and the
 * face-ID cloud ({@link FaceCloud}), each on 127.0.0.1 only, and runs until stopped.
 * <p>
 * Ports: arguments {@code [backendPort [faceidPort]]} or {@code --backend-port=N --faceid-port=N},
 * else the system properties zt.backend.port / zt.faceid.port, else 8701 / 8702 (0 = a free port).
 * Seed file: {@code --seed=path} or zt.stub.seed, else stubs/server/data/seed.json.
 * It prints the zt.hosts value that points the app's hosts at these ports.
 */
public final class StubMain {

    private StubMain() {
    }

    public static void main(String[] args) throws Exception {
        int backendPort = Integer.getInteger("zt.backend.port", 8701);
        int faceidPort = Integer.getInteger("zt.faceid.port", 8702);
        String seed = System.getProperty("zt.stub.seed", Backend.DEFAULT_SEED);
        int plain = 0;
        for (String a : args) {
            if (a.startsWith("--backend-port=")) {
                backendPort = Integer.parseInt(a.substring(15));
            } else if (a.startsWith("--faceid-port=")) {
                faceidPort = Integer.parseInt(a.substring(14));
            } else if (a.startsWith("--seed=")) {
                seed = a.substring(7);
            } else if (plain++ == 0) {
                backendPort = Integer.parseInt(a);
            } else {
                faceidPort = Integer.parseInt(a);
            }
        }
        final Backend backend = Backend.start(backendPort, new File(seed));
        final FaceCloud cloud = FaceCloud.start(faceidPort);
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                backend.stop();
                cloud.stop();
            }
        }));
        System.out.println("zt.hosts=portal.example=http://127.0.0.1:" + backend.port()
                + ",api.megvii.com=http://127.0.0.1:" + cloud.port());
        System.out.flush();
        Thread.currentThread().join();
    }
}
