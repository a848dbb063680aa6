// Stand-in for the X5 web engine (com.tencent.smtt.export.external.interfaces.WebResourceError): what
// went wrong loading a resource.
package com.tencent.smtt.export.external.interfaces;

public abstract class WebResourceError {

    public abstract int getErrorCode();

    public abstract CharSequence getDescription();
}
