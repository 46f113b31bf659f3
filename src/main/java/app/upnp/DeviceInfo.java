package app.upnp;

import app.dlna.control.DlnaResponse;

/**
 * Holds a device's name and count; getCode and setCode read and write the status field, which
 * starts at 0.
 */
public class DeviceInfo extends DlnaResponse{

private String label = null;
private String name = null;
private int count = 0;
private int flags = 0;
private int status = 0;

public int getCount()
{
    return count;
}

public String getName()
{
    return name;
}

public void setName(String name){
    this.name = name;
}

public void setCount(int count){
    this.count = count;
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
