// Stand-in for the ad SDK's PlayerTask (com.elvovia.ad), which is not served anywhere:
// a task run on the player's handler that hands the notifier's error to the player.
package com.elvovia.ad.internal.movie;

public class PlayerTask implements Runnable {

    public final MoviePlayer player;

    public final ErrorNotifier notifier;

    public PlayerTask(MoviePlayer player, ErrorNotifier notifier) {
        this.player = player;
        this.notifier = notifier;
    }

    @Override
    public void run() {
        player.onError(notifier.error);
    }
}
