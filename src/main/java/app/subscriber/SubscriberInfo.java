/*
 * Describes a subscriber class: its subscriber methods and another SubscriberInfo from
 * getSuperSubscriberInfo.
 */
package app.subscriber;

import org.greenrobot.eventbus.SubscriberMethod;

public interface SubscriberInfo {
    Class<?> getSubscriberClass();

    SubscriberMethod[] getSubscriberMethods();

    SubscriberInfo getSuperSubscriberInfo();
}
