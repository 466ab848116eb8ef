// Registers the run-time stand-ins of the other apps and services this app talks to, for a Robolectric run:
// the providers rcsim (RcsImProvider), com.android.contacts.rcs (RcsCapabilityProvider), the chatbot
// directories com.android.mms.maap.chatbot / .specific_chatbots (ChatbotProvider), the phone book
// com.android.contacts (ContactsProvider), the call log call_log (CallLogProvider), and the
// harassment-interception service (HarassmentService) in the service manager. Robolectric forgets them
// after each test, so a test calls install() in its @Before; each stand-in starts empty.
package host;

import android.content.ContentProvider;
import android.content.pm.ProviderInfo;

import com.hihonor.harassmentinterception.service.IHarassmentInterceptionService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowServiceManager;

public final class HostApps {
    /** The name under which the system lists the harassment-interception service. */
    public static final String HARASSMENT_SERVICE =
            "com.hihonor.harassmentinterception.service.HarassmentInterceptionService";

    public final RcsImProvider rcsim;
    public final RcsCapabilityProvider capabilities;
    public final ChatbotProvider chatbots;
    public final ContactsProvider contacts;
    public final CallLogProvider callLog;
    public final HarassmentService harassment;

    private HostApps() {
        rcsim = register(RcsImProvider.class, RcsImProvider.AUTHORITY);
        capabilities = register(RcsCapabilityProvider.class, RcsCapabilityProvider.AUTHORITY);
        chatbots = register(ChatbotProvider.class,
                ChatbotProvider.AUTHORITY + ";" + ChatbotProvider.SPECIFIC_AUTHORITY);
        contacts = register(ContactsProvider.class, ContactsProvider.AUTHORITY);
        callLog = register(CallLogProvider.class, CallLogProvider.AUTHORITY);
        harassment = new HarassmentService();
        ShadowServiceManager.addBinderService(HARASSMENT_SERVICE, IHarassmentInterceptionService.class, harassment);
    }

    /** Registers every stand-in anew and returns them (for seeding rows or block-list numbers). */
    public static HostApps install() {
        return new HostApps();
    }

    private static <T extends ContentProvider> T register(Class<T> cls, String authorities) {
        ProviderInfo info = new ProviderInfo();
        info.authority = authorities;
        info.name = cls.getName();
        info.exported = true;
        return Robolectric.buildContentProvider(cls).create(info).get();
    }
}
