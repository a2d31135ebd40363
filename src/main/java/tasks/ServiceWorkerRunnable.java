/*
 * Runs on its own thread and calls refreshNotification, then sleeps the given seconds, until
 * SpeedoService.isRunning turns false. An interrupt during the sleep ends the loop and calls
 * stopSelf with this start's id.
 */
package tasks;

import com.selnolix.tjspeedo.service.SpeedoService;

/**
 * Refreshes the service's notification every given number of seconds while the service runs.
 */
public class ServiceWorkerRunnable implements Runnable {
    private final SpeedoService service;
    private final int startId;
    private final int seconds;

    public ServiceWorkerRunnable(SpeedoService service, int startId, int seconds) {
        this.service = service;
        this.startId = startId;
        this.seconds = seconds;
    }

    @Override
    public void run() {
        try {
            while (SpeedoService.isRunning) {
                service.refreshNotification();
                // 1000L makes the product a long, so a large seconds value cannot overflow int.
                Thread.sleep(seconds * 1000L);
            }
        } catch (InterruptedException e) {
            service.stopSelf(startId);
        }
    }
}
