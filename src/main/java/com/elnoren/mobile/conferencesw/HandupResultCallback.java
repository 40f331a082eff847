/*
 * Carries the outcome of one hand-raise send back into LessonOnlineManager's shared state. The
 * constructor builds the person entry up front. onSuccess posts all list, flag and listener
 * updates to the manager's main handler, and onFailure only logs.
 */
package com.elnoren.mobile.conferencesw;

import com.elnoren.mobile.conferencesw.bean.RaiseHandsPerson;

import app.common.log.LogManager;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;

/**
 * The answer to sending this user's raise-hand (raise) or lower-hand message to the group. Channel
 * messages do not come back to their sender, so once it is out the user's own entry joins or
 * leaves the manager's raise-hand list here, and the raised flag follows; a message the user sent
 * (fromSelf, not a re-send) also tells the listeners. A failed send changes nothing.
 */
public class HandupResultCallback implements ResultCallback<Object> {
    private final LessonOnlineManager manager;
    private final boolean raise;
    private final boolean fromSelf;
    private final RaiseHandsPerson person;

    public HandupResultCallback(LessonOnlineManager manager, boolean raise, boolean fromSelf, String puid, String name,
                                long raiseHandsTime) {
        this.manager = manager;
        this.raise = raise;
        this.fromSelf = fromSelf;
        this.person = new RaiseHandsPerson(puid, name, raiseHandsTime);
    }

    @Override
    public void onSuccess(Object result) {
        manager.mainHandler.post(() -> {
            // List.remove drops the first entry equal to person. A repeated raise therefore moves
            // that entry to the end rather than adding a copy, and a lowering just removes it.
            manager.raiseHandsList.remove(person);
            if (raise) {
                manager.raiseHandsList.add(person);
            }
            manager.handRaised = raise;
            // postValue hands the list to observers on the main thread after this runnable
            // returns.
            manager.raiseHandsLiveData.postValue(manager.raiseHandsList);
            if (fromSelf) {
                for (LessonOnlineManager.LessonOnlineListener l : manager.listeners) {
                    if (raise) l.onHandsRaised(); else l.onHandsLowered();
                }
            }
        });
    }

    @Override
    public void onFailure(ErrorInfo errorInfo) {
        LogManager.get().e(LessonOnlineManager.TAG, "sendHandupMessage failed: " + errorInfo);
    }
}
