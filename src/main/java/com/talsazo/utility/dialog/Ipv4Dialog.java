package com.talsazo.utility.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.talsazo.utility.R;

/**
 * Static IPv4 address, netmask and gateway. The address starts as the phone's own Wi-Fi address
 * and the gateway as the phone's gateway; empty fields mean DHCP.
 */
public class Ipv4Dialog extends BaseDialog {
    public IpInput ipEdit;
    public IpInput netmaskEdit;
    public IpInput gatewayEdit;
    public String phoneIp;
    public String stationGateway;
    public String ssidGateway;

    public Ipv4Dialog() {
    }

    public Ipv4Dialog(View.OnClickListener listener, int viewId, String phoneIp, String stationGateway, String ssidGateway) {
        super(listener, viewId, null);
        this.phoneIp = phoneIp;
        this.stationGateway = stationGateway;
        this.ssidGateway = ssidGateway;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_ipv4, container, false);
        title = getString(R.string.item_title_ipv4);
        ipEdit = new IpInput(view.findViewById(R.id.edt_dialog_ip));
        netmaskEdit = new IpInput(view.findViewById(R.id.edt_dialog_netmask));
        gatewayEdit = new IpInput(view.findViewById(R.id.edt_dialog_gateway));
        ipEdit.editText.setText(phoneIp);
        gatewayEdit.editText.setText(stationGateway != null && !stationGateway.isEmpty() ? stationGateway : ssidGateway);
        return view;
    }

    /**
     * An address field whose text is read as a String.
     */
    public static class IpInput {
        public final EditText editText;

        public IpInput(EditText editText) {
            this.editText = editText;
        }

        public String getText() {
            return editText.getText().toString();
        }
    }
}
