/*
 * Drives the official-account API of MyOfficialAccounts and OfficialAccountUtil against
 * PspEndpoints, which each test refills with the same three accounts and one menu. Observers
 * registered on the OfficialAccountNotifier singleton write every callback as a short string into
 * told, and the tests assert on those strings alongside the store. System notifications are fed in
 * through notify(), which goes straight to the business processor chosen for the message. Loading
 * from the server runs on other threads, so the tests wait on a condition before reading results.
 */
package nd.sdp.android.im.contact.psp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.ImServersTestBase;
import nd.sdp.android.im.contact.psp.bean.OfficialAccountDetail;
import nd.sdp.android.im.contact.psp.bean.OfficialAccountMenu;
import nd.sdp.android.im.contact.psp.enumConst.OfficialAccountType;
import nd.sdp.android.im.contact.psp.notify.LoadingStatusObserver;
import nd.sdp.android.im.contact.psp.notify.OfficialAccountNotifier;
import nd.sdp.android.im.contact.psp.notify.OfficialAccountObserver;
import nd.sdp.android.im.core.im.imCore.businessProcessor.BusinessProcessorFactory;
import nd.sdp.android.im.core.im.messageImpl.SystemMessageImpl;
import nd.sdp.android.im.sdk.im.noDisturb.NoDisturbManager;
import standin.server.PspEndpoints;

/** Official accounts through MyOfficialAccounts and OfficialAccountUtil against the stub PSP server. */
@RunWith(RobolectricTestRunner.class)
public class OfficialAccountsTest extends ImServersTestBase {

    /**
     * Records each callback as a "verb id" string, such as "sub 1" or "canceled 1", so tests can
     * check which notifications fired.
     */
    private final List<String> told = new ArrayList<>();
    private final MyOfficialAccounts accounts = MyOfficialAccounts.INSTANCE;

    @Before
    public void accounts() {
        // Reset comes first so every test sees only these accounts. Accounts 1 and 2 are of type
        // "PSP" and account 3 is "ENT", and only account 1 gets a menu, with the two entries
        // "Today" and "Tomorrow".
        PspEndpoints.reset();
        PspEndpoints.putAccount(1, "Weather", "9001", "c-oa1", "PSP");
        PspEndpoints.putAccount(2, "Weekly news", "9002", "c-oa2", "PSP");
        PspEndpoints.putAccount(3, "Canteen", "9003", "c-oa3", "ENT");
        PspEndpoints.putMenu(1, "Today", "Tomorrow");
        OfficialAccountNotifier.getInstance().addLoadingObserver(new LoadingStatusObserver() {
            public void onLoadingStatusChanged(int status) { told.add("loaded " + status); }
        });
        OfficialAccountNotifier.getInstance().addAccountObserver(new OfficialAccountObserver() {
            public void onOfficialAccountSubed(OfficialAccountDetail info) { told.add("sub " + info.getPsp_id()); }
            public void onOfficialAccountUnsubed(OfficialAccountDetail info) { told.add("unsub " + info.getPsp_id()); }
            public void onOfficialAccountUnCollect(OfficialAccountDetail info) { told.add("uncollect " + info.getPsp_id()); }
            public void onOfficialAccountChanged(OfficialAccountDetail info) { told.add("changed " + info.getPsp_id()); }
            public void onOfficialAccountMenuChanged(OfficialAccountDetail info) { told.add("menu " + info.getPsp_id()); }
            public void onOfficialAccountCanceled(long id) { told.add("canceled " + id); }
        });
    }

    /**
     * Single quotes let tests write JSON inside Java strings; {'cmd':'OA_CANCEL','oa_id':1}
     * becomes {"cmd":"OA_CANCEL","oa_id":1}. The processor is picked by the message's system
     * notify and runs on the calling thread, so the asserts right after a call already see its
     * effect.
     */
    private void notify(String json) {
        SystemMessageImpl message = new SystemMessageImpl();
        message.setRawMessage(json.replace('\'', '"'));
        BusinessProcessorFactory.instance.getBusinessProcessor(message.getSystemNotify()).onSystemMessage(message);
    }

    private static List<String> names(List<OfficialAccountDetail> list) {
        List<String> names = new ArrayList<>();
        for (OfficialAccountDetail d : list) {
            names.add(d.getPsp_name());
        }
        return names;
    }

    @Test
    public void followLoadSearchRecommendAndLeave() throws Exception {
        // subscribeOfficialAccount answers the detail of the account it followed, and the observer
        // hears "sub 1" before the call returns.
        assertEquals(1, accounts.subscribeOfficialAccount(1).getPsp_id());
        assertTrue(told.contains("sub 1"));
        accounts.subscribeOfficialAccount(2);
        // a new start loads the follow list from the server into an emptied store
        accounts.unsubscribeOfficialAccount(2);
        assertNull(accounts.getOfficialAccount(2L));
        assertTrue(told.contains("unsub 2"));
        // Reloading runs in the background, and the test waits until the loading observer reports
        // status 10021 before it reads the list.
        accounts.initMyOfficialAccounts(uid);
        waitFor(() -> told.contains("loaded 10021"));
        // Page 0 with size -1 holds only Weather, because account 2 was unsubscribed before the
        // reload.
        assertEquals("[Weather]", names(accounts.getSubscribeListByPage(OfficialAccountType.OfficialAccountAll, 0, -1)).toString());
        // The conversation id "c-oa1" leads back to the uri 9001 given to account 1 at setup.
        assertEquals(9001L, accounts.dbGetOfficialAccountByConvID("c-oa1").getUri());

        // The server search for "we" matches Weather and Weekly news but not Canteen.
        assertEquals("[Weather, Weekly news]", names(accounts.searchPublicSrvByKeyword("we", 0, 0).getItems()).toString());
        // The local search covers only followed accounts kept in the store, so "wea" finds Weather
        // alone.
        assertEquals("[Weather]", names(accounts.searchLocalOfficialAccount("wea", 0, 10)).toString());
        List<OfficialAccountDetail> recommended = accounts.getRecommendPspList(0, 2).getItems();
        assertEquals(2, recommended.size());
        // Of the first two recommended accounts, the first is marked followed and the second is
        // not, which reflects the follow state of this user.
        assertEquals(OfficialAccountDetail.IS_FOLLOWED.FOLLOWED, recommended.get(0).getIsFollowed());
        assertEquals(OfficialAccountDetail.IS_FOLLOWED.UN_FOLLOWED, recommended.get(1).getIsFollowed());

        // leaving an account clears its no-disturb
        assertTrue(NoDisturbManager.INSTANCE.setNoDisturb("c-oa1", true));
        accounts.unsubscribeOfficialAccount(1);
        // The no-disturb flag is cleared off the calling thread, so the test pumps until it reads
        // false.
        waitFor(() -> !NoDisturbManager.INSTANCE.isNoDisturb("c-oa1"));
    }

    @Test
    public void collectAndUncollect() throws Exception {
        // Collecting sets is_visible to 1 and is reported to observers as a subscription ("sub
        // 3"). Cancelling at the next step sets it to 0 and reports "unsub 3".
        assertEquals(1, accounts.collectOfficialAccount(3).getIs_visible());
        assertTrue(told.contains("sub 3"));
        assertEquals("Canteen", accounts.getOfficialAccount(3L).getPsp_name());
        assertEquals(0, accounts.cancelCollectOfficialAccount(3).getIs_visible());
        assertTrue(told.contains("unsub 3"));
    }

    @Test
    public void accountAndMenuAreFetchedThenAnsweredFromTheEtagCache() throws Exception {
        // Fetching the account saves it and tells observers "changed 1".
        assertEquals("Weather", OfficialAccountUtil.fetchAndSaveAccount(1).getPsp_name());
        assertTrue(told.contains("changed 1"));
        List<OfficialAccountMenu> menu = OfficialAccountUtil.getMenuByUri("9001");
        assertEquals("Tomorrow", menu.get(1).getName());
        // The first menu fetch gets a full answer, so the server's not-modified count is still 0.
        assertEquals(0, PspEndpoints.notModified());
        // With the local menu dropped, the next fetch sends the cached ETag and the server answers
        // not-modified (count 1), yet the entries still come back from the cache.
        OfficialAccountUtil.clearMenu(1);
        menu = OfficialAccountUtil.getMenuByUri("9001");
        assertEquals(1, PspEndpoints.notModified());
        assertEquals("Today", menu.get(0).getName());
        // a changed menu has a new ETag
        PspEndpoints.putMenu(1, "Soon");
        OfficialAccountUtil.clearMenu(1);
        // After a fresh putMenu and clearMenu, the full new menu comes back instead of the cached
        // one.
        assertEquals("Soon", OfficialAccountUtil.getMenuByUri("9001").get(0).getName());
    }

    @Test
    public void notificationsUpdateStoreAndObservers() throws Exception {
        accounts.subscribeOfficialAccount(1);
        // IM start registers the processors of the notifications
        accounts.initMyOfficialAccounts(uid);
        waitFor(() -> told.contains("loaded 10021"));
        notify("{'cmd':'OA_SUBSCRIBE','oa_id':2}");
        assertTrue(told.contains("sub 2"));
        // OA_SUBSCRIBE both stores account 2, with its uri 9002, and tells observers.
        assertEquals(9002L, accounts.getOfficialAccount(2L).getUri());
        notify("{'cmd':'OA_CHANGE_MENU','oa_id':2}");
        notify("{'cmd':'OA_UNCOLLECT','oa_id':2}");
        // OA_UNCOLLECT keeps the account in the store with is_visible at 0, whereas OA_UNSUBSCRIBE
        // removes it.
        assertEquals(0, accounts.getOfficialAccount(2L).getIs_visible());
        notify("{'cmd':'OA_UNSUBSCRIBE','oa_id':2}");
        assertNull(accounts.getOfficialAccount(2L));
        notify("{'cmd':'OA_CANCEL','oa_id':1}");
        assertTrue(told.toString(), told.containsAll(java.util.Arrays.asList("menu 2", "uncollect 2", "unsub 2", "canceled 1")));
        // A cancelled account stays in the store, with its status set to "CANCELLED".
        assertEquals("CANCELLED", accounts.getOfficialAccount(1L).getStatus());
    }
}
