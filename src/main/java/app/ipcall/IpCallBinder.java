package app.ipcall;

import android.content.Context;
import android.os.Bundle;

import com.hihonor.rcs.commonInterface.ElroDex;
import com.hihonor.rcs.commonInterface.ElroDexCb;
import com.hihonor.rcs.commonInterface.metadata.Capabilities;
import com.hihonor.rcs.commonInterface.metadata.PeerInformation;

import java.util.List;

import elrodex.ElroDexImpl;

/**
 * The binder of the IP call clients (bind action com.hihonor.ipcall.IfIPCallplus): the ElroDex
 * interface over the main binder, whose command entry takes the IP call codes (CallCommandHandler
 * 501-552). Callbacks, events and the other entries are the main binder's.
 */
public class IpCallBinder extends ElroDex.Stub {

    private final ElroDexImpl elroDex;

    public IpCallBinder(ElroDexImpl elroDex, Context context) {
        this.elroDex = elroDex;
    }

    @Override
    public void registerCallback(ElroDexCb cb) {
        elroDex.registerCallback(cb);
    }

    @Override
    public void unregisterCallback(ElroDexCb cb) {
        elroDex.unregisterCallback(cb);
    }

    @Override
    public void postCmd(int what, Bundle data) {
        elroDex.postCallCmd(what, data);
    }

    @Override
    public void postCallCmd2(int what, Bundle data) {
        elroDex.postCallCmd2(what, data);
    }

    @Override
    public void postShareSketchCmd(int what, Bundle data) {
        elroDex.postShareSketchCmd(what, data);
    }

    @Override
    public Capabilities requestContactCapabilities2(String number) {
        return elroDex.requestContactCapabilities2(number);
    }

    @Override
    public String getChatbotUrls() {
        return elroDex.getChatbotUrls();
    }

    @Override
    public String createGroup(String subject, List<PeerInformation> members) {
        return elroDex.createGroup(subject, members);
    }

    @Override
    public String[] createMassByMemberList2(List<String> members) {
        return elroDex.createMassByMemberList2(members);
    }

    @Override
    public String getGroupName(String groupId) {
        return elroDex.getGroupName(groupId);
    }

    @Override
    public int getGroupMemberCount(String groupId) {
        return elroDex.getGroupMemberCount(groupId);
    }

    @Override
    public String getGroupOwner(String groupId) {
        return elroDex.getGroupOwner(groupId);
    }

    @Override
    public String getGbaAuthResult(String number, String apnName, String fqdn) {
        return elroDex.getGbaAuthResult(number, apnName, fqdn);
    }
}
