// Stand-in for the Sketch image library's display options, under the name the app's code calls.
package me.panpf.sketch.hnahszh;

import me.panpf.sketch.ahh.hnaahaaah_2;

public class ahz {
    public hnaahaaah_2 processor;
    public int errorImage;

    public ahz naanznn(hnaahaaah_2 processor) {
        this.processor = processor;
        return this;
    }

    public ahz nzahahaas(int errorImage) {
        this.errorImage = errorImage;
        return this;
    }

    // An on/off display switch the stand-in does not use.
    public ahz nzahahaas(boolean enabled) {
        return this;
    }
}
