package com.elranex.common.gui.helpers;

/**
 * The runtime gateway: the desktop window that watches and steers a running job. The SDK generator
 * controllers keep a reference to it so that plug-ins made in the generator can be tried there;
 * this program has no such window, so nothing sets one and the reference stays null.
 */
public class RuntimeGateway
{
    public RuntimeGateway()
    {
    }
}
