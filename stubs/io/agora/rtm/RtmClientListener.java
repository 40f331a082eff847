/* Stand-in for the Agora RTM SDK 1.x (not served): what an RtmClient reports to its owner. */
package io.agora.rtm;

import java.util.Map;

public interface RtmClientListener {
    /**
     * state: 1 disconnected, 2 connecting, 3 connected, 5 aborted; reason: 1 login, 2 login
     * success, 6 logout, 8 the same user id logged in elsewhere.
     */
    void onConnectionStateChanged(int state, int reason);

    void onMessageReceived(RtmMessage message, String peerId);

    void onImageMessageReceivedFromPeer(RtmImageMessage message, String peerId);

    void onFileMessageReceivedFromPeer(RtmFileMessage message, String peerId);

    void onMediaUploadingProgress(RtmMediaOperationProgress progress, long requestId);

    void onMediaDownloadingProgress(RtmMediaOperationProgress progress, long requestId);

    void onTokenExpired();

    void onPeersOnlineStatusChanged(Map<String, Integer> peersStatus);
}
