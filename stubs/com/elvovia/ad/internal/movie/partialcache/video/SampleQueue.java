// Stand-in for the ad SDK's SampleQueue (com.elvovia.ad), which is not served anywhere:
// only the members VideoDecoderStarter uses.
package com.elvovia.ad.internal.movie.partialcache.video;

import java.util.ArrayDeque;
import java.util.Deque;

public class SampleQueue {

    public final Deque<Object> consumed = new ArrayDeque<>();

    public final Deque<Object> pending = new ArrayDeque<>();
}
