/*
 * Offers two entry points for portal installation. autoInstallAndLaunch hands all settings to a
 * new Installer and runs it directly. createWizard builds an interactive wizard whose welcome page
 * leads to the page returned by FindPreviousInstallStep. All wizard texts come from Language, so
 * Language must be initialized before createWizard runs.
 */
package com.lanvebex.portallauncher.webstarter;

import com.lanvebex.portallauncher.webstarter.util.Language;
import com.lanvebex.portallauncher.webstarter.wizard.Wizard;
import com.lanvebex.portallauncher.webstarter.wizard.WizardWelcomePage;

import java.awt.Color;
import java.util.Properties;

class PortalInstallHelper
{

    static boolean allowChooseJVM;

    static String supposedInstallDirs;

    static boolean allowChooseInstallDir;

    public static void autoInstallAndLaunch( String codebase, Properties portalParameters, String allowedJVMsList, String supposedJVM,
                                 boolean allowChooseJVM, String supposedTmpDir, boolean allowChooseInstallDir )
        throws JVMNotFoundException, InstallException
    {
        Installer installer = new Installer( codebase, true, portalParameters, allowedJVMsList, supposedJVM );
        installer.autoInstallAndLaunch( allowChooseJVM, supposedTmpDir, allowChooseInstallDir );
    }
    
    public static Wizard createWizard( String codebase, Properties portalParameters, String allowedJVMsList, String supposedJVM,
                                boolean allowChooseJVM, String supposedInstallDirs, boolean allowChooseInstallDir )
    {

        // These static fields keep only the latest createWizard call's settings, replacing earlier
        // ones; autoInstallAndLaunch never writes them.
        PortalInstallHelper.allowChooseJVM = allowChooseJVM;
        PortalInstallHelper.supposedInstallDirs = supposedInstallDirs;
        PortalInstallHelper.allowChooseInstallDir = allowChooseInstallDir;

        // The wizard icon is assembled from four rectangles in two blue shades, with the lighter
        // inner one added last.
        BoxesIcon icon = new BoxesIcon();
        Color outerBox = new Color( 163, 196, 229 );
        Color innerBox = new Color( 200, 218, 240 );
        icon.addRect( 0, 0, 11, 49, outerBox );
        icon.addRect( 35, 0, 46, 49, outerBox );
        icon.addRect( 11, 0, 35, 10, outerBox );
        icon.addRect( 15, 14, 31, 49, innerBox );

        Wizard myWiz = new Wizard( Language.getInstance().getMessage( "3dcWiz.title" ), icon );

        WizardWelcomePage wp = new WizardWelcomePage( Language.getInstance().getMessage( "3dcWiz.welcomepage.title" ) );
        wp.setText( Language.getInstance().getMessage( "3dcWiz.welcomepage.text" ) );
        wp.setBackPageNote( Language.getInstance().getMessage( "3dcWiz.welcomepage.note" ) );

        wp.setNextPage( FindPreviousInstallStep.getPage( codebase, portalParameters, allowedJVMsList, supposedJVM ) );

        myWiz.setFirstPage( wp );

        return myWiz;
    }

}
