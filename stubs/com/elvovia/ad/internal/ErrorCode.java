// Stand-in for the ad SDK's ErrorCode (com.elvovia.ad), which is not served anywhere:
// only the members VideoDecoderStarter uses.
package com.elvovia.ad.internal;

public enum ErrorCode {
    VIDEO_PLAYER_ERROR_MEDIA_CODEC_CREATE_FAILED
}
