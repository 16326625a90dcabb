/*
 * Tests ClientCommand requests that carry both a Session-ID and a Subsession-ID header. Each test
 * creates a CIS session through the session manager from InteractionSessionMgrFactory, attaches
 * Adapter objects to it, and binds a logged-on NatUniBean in an adapter's subsession context.
 * ClientCommand is then expected to find that bean from the two header values and serve its
 * screens. The tests also check how the adapter is chosen, and the codes for a session without an
 * adapter and for an unknown session.
 */
package com.zallador.natural.unicode.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.htmlunit.WebClient;
import org.htmlunit.WebResponse;
import org.junit.jupiter.api.Test;

import com.zallador.WebAppTest;
import com.zallador.cis.context.SessionContext;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.IInteractionSessionMgr;
import com.zallador.cis.server.InteractionSessionMgrFactory;
import com.zallador.cis.workplace.IMFWorkplace;
import com.zallador.cis.workplace.IWorkplace;
import com.zallador.natural.unicode.config.SessionData;

/** ClientCommand serving NJX subsessions through NjxConnection and the CIS stand-in. */
class NjxSubsessionTest extends WebAppTest {

    private final WebClient client = server.client(false);
    /**
     * The tests expect ClientCommand to see the sessions created through this manager.
     */
    private final IInteractionSessionMgr cis = InteractionSessionMgrFactory.getInteractionSessionMgr();

    /** A NatUniBean logged on to the host stand-in, bound for the adapter as NJX binds it. */
    private NatUniBean bindConnection(Adapter adapter, String user) throws Exception {
        SessionData data = new SessionData();
        data.setServerAddress("127.0.0.1");
        data.setServerPort(String.valueOf(server.host.getLocalPort()));
        data.setStoredUser(user, true);
        data.setPassword("pw", true);
        data.setNaturalApp("NJXPROG");
        NatUniBean bean = new NatUniBean();
        // Connect, init and start must each report 0 before the bean is bound, so a failed logon
        // stops the test here.
        assertEquals(0, bean.connectToHost(data, "127.0.0.1", 1));
        assertEquals(0, bean.getInitResponse(10).getServerInitStatus());
        assertEquals(0, bean.getStartNaturalResponse(10).getStartNatStatus());
        // The binding name joins the prefix and the adapter id; an adapter with id "42" is bound
        // as natSJBRemote42.
        adapter.findSubSessionContext().bind("natSJBRemote" + adapter.findAdapterId(), bean);
        return bean;
    }

    private WebResponse command(int command, String session, String subsession, String input) throws Exception {
        return server.command(client, command, session, subsession, input);
    }

    @Test
    void currentAdapterServesItsSubsessionScreens() throws Exception {
        SessionContext session = cis.createSession("CIS1");
        Adapter adapter = new Adapter("42", "PageAdapter", "SUB1", session);
        // Makes this adapter the one being processed, which the first test relies on for its
        // lookup.
        session.setCurrentlyProcessedAdapter(adapter);
        bindConnection(adapter, "NJXUSER");

        // The session's last activity time must not be older than the moment before the request.
        long before = System.currentTimeMillis();
        assertAnswer("1001", "User NJXUSER runs NJXPROG", command(1, "CIS1", "SUB1", null));
        assertTrue(cis.getLastActivityTime("CIS1") >= before);
        // The key named in the input XML comes back in the host's answer, here PF5.
        assertAnswer("1001", "You typed INPUT=&apos;njx&apos; with PF5",
                command(4, "CIS1", "SUB1", "<input key=\"PF5\"><field name=\"INPUT\">njx</field></input>"));
    }

    @Test
    void workplaceActivityOfTheSubsessionChoosesTheAdapter() throws Exception {
        SessionContext session = cis.createSession("CIS2");
        // The current adapter holds a connection for the user WRONG, and a second adapter on SUB2
        // holds one for RIGHT.
        Adapter current = new Adapter("1", "WorkplaceAdapter", "SUB0", session);
        session.setCurrentlyProcessedAdapter(current);
        bindConnection(current, "WRONG");
        bindConnection(new Adapter("7", "PageAdapter", "SUB2", session), "RIGHT");
        IMFWorkplace.Workplace workplace = new IMFWorkplace.Workplace();
        // The workplace lists SUB3 and SUB2. The answer must come from the SUB2 adapter, not from
        // the currently processed one.
        workplace.addActivity("SUB3", "PageAdapter", "app");
        workplace.addActivity("SUB2", "PageAdapter", "app");
        session.bind(IWorkplace.IWORKPLACE_LOOKUP, workplace);

        assertAnswer("1001", "User RIGHT runs NJXPROG", command(1, "CIS2", "SUB2", null));
    }

    @Test
    void missingAdapterAndUnknownSessionAreAnsweredWithTheirCodes() throws Exception {
        cis.createSession("CIS3");
        // A session that exists but has no adapter is answered 1009, and an unknown session is
        // answered 1010.
        assertAnswer("1009", "", command(1, "CIS3", "SUB1", null));
        assertAnswer("1010", "", command(1, "NO SUCH SESSION", "SUB1", null));
    }
}
