/*
 * Live wallpaper service whose engine renders through Nexus3DEngine with multisampling. Each time
 * the wallpaper becomes visible, the engine reads flags from the shared preferences file and, when
 * settings changed for its kind of instance (preview or not), clears that flag and has the
 * renderer restart.
 */
package com.beltavio.nexus3d;

import android.content.Context;
import android.content.SharedPreferences;
import android.service.wallpaper.WallpaperService;

import org.rajawali3d.view.ISurface;
import org.rajawali3d.wallpaper.Wallpaper;

public class Service extends Wallpaper {
	
	/**
	 * Static, so it holds whether the most recently shown engine is a preview; it is updated on
	 * each visibility change.
	 */
	public static boolean previewMode = true;
	public WallpaperEngine engine;
	
	@Override
    public WallpaperService.Engine onCreateEngine() {
    	Nexus3DEngine renderer = new Nexus3DEngine(this);
	    engine = new WallpaperEngine(getBaseContext(), renderer);
        return engine;
    }
    
    public class WallpaperEngine extends Wallpaper.WallpaperEngine
    {
    	private Nexus3DEngine renderer;
    	private SharedPreferences prefs;

    	public WallpaperEngine(Context ctx, Nexus3DEngine renderer) {
    		super(ctx, renderer, ISurface.ANTI_ALIASING_CONFIG.MULTISAMPLING);
    		this.renderer = renderer;
    		// The private preferences file named by the sh_prefs string.
    		prefs = Service.this.getSharedPreferences(Service.this.getResources().getString(R.string.sh_prefs), Context.MODE_PRIVATE);
    	}
        
    	@Override
        public void onVisibilityChanged(boolean visible) {
    		super.onVisibilityChanged(visible);
    		previewMode = isPreview();
    		if(visible) { 
    			// Sets allowIncMod on every show, before the change flags are checked.
    			SharedPreferences.Editor ed = prefs.edit();
    			ed.putBoolean(Service.this.getString(R.string.allowIncMod), true);
    			ed.commit();

    			// Preview and live instances keep separate flags, so each consumes only its own.
    			if(prefs.getBoolean("settingsModifiedPrv", false) && isPreview()) {
    				ed.putBoolean("settingsModifiedPrv", false);
    				ed.commit();
    				
    				renderer.needsRestart = true;
    			}
    			else if(prefs.getBoolean("settingsModified", false) && !isPreview()) {
    				ed.putBoolean("settingsModified", false);
    				ed.commit();

    				renderer.needsRestart = true;
    			}
    		}
    	}

    	
    }
}
