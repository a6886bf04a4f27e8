// Stand-in for the ad SDK's PartialCachePlayer (com.elvovia.ad), which is not served anywhere:
// only the members VideoDecoderStarter uses.
package com.elvovia.ad.internal.movie.partialcache;

import com.elvovia.ad.internal.movie.partialcache.video.DecoderSession;
import com.elvovia.ad.internal.movie.partialcache.video.SampleQueue;

public class PartialCachePlayer {

    public SampleQueue sampleQueue;

    public DecoderSession videoDecoderSession;

    public long startPosition;
}
