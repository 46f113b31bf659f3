package app.upnp;

import app.dlna.control.DlnaResponse;

/**
 * Holds an SSDP announcement: the UUID of the device and its type (0 alive, 1 bye-bye, 2 m-search
 * reply); getCode and setCode read and write the status field, which starts at 0.
 */
public class DeviceInfo extends DlnaResponse{

private String label = null;
private String uuid = null;
private int ssdpType = 0;
private int flags = 0;
private int status = 0;

public int getSsdpType()
{
    return ssdpType;
}

public String getUuid()
{
    return uuid;
}

public void setUuid(String uuid){
    this.uuid = uuid;
}

public void setSsdpType(int ssdpType){
    this.ssdpType = ssdpType;
}


    public DeviceInfo () {
        super();
    }

    @Override
    public int getCode() {
        return status;
    }

    @Override
    public void setCode(int status) {
        this.status = status;
    }

}
