/*
 * Runs full-screen falling-particle effects with the Leonids ParticleSystem library. Either a
 * built-in preset is picked by number, or a custom effect is built from a text file of parameter
 * groups. Each running emitter is kept in its own field. That way, restarting a preset can first
 * cancel the emitter that occupies the same slot. Presets are built right away on the calling
 * thread. Custom groups are parsed on the calling thread, and their particle systems are then
 * created inside runnables posted to the update_tip handler.
 */
package com.zr.webview.activity;

import android.app.Activity;
import android.os.Handler;
import com.plattysoft.leonids.ParticleSystem;
import com.zr.webview.R;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.FileDealUtil;
import com.zr.webview.util.JHStringUtils;
import com.zr.webview.util.Utils;
import java.io.File;

/**
 * Activity that owns every emitter slot. Each slot holds at most one live ParticleSystem at a
 * time, and the code overwrites it whenever that effect is started again.
 */
public class MainActivity1 extends BaseActivity {

    /**
     * Context passed to ParticleSystem in the posted custom-effect runnables, where "this" would
     * refer to the anonymous Runnable instead of the activity.
     */
    private Activity mainActivity;
    private int x, y;
    
    /**
     * The six red-packet slots emit from evenly spaced points across the screen width, using three
     * images in alternation.
     */
    private ParticleSystem psHb1, psHb2, psHb3, psHb4, psHb5, psHb6;// 设置红包雨
    private ParticleSystem psFh1, psFh2;// 设置福花雨
    private ParticleSystem psXh1, psXh2, psXh3;// 设置雪花雨
    private ParticleSystem psBz1, psBz2, psBz3;// 设置金币雨
    /**
     * One slot per parameter group in a custom effect file. Group index 0 to 9 maps to psZdy1 to
     * psZdy10.
     */
    private ParticleSystem psZdy1, psZdy2, psZdy3, psZdy4, psZdy5, psZdy6, psZdy7, psZdy8, psZdy9, psZdy10;// 设置自定义雨
    
   /**
    * Handler whose queue receives the creation of each custom emitter, so construction and emit
    * happen when the handler runs the posted task.
    */
   Handler update_tip;
    
    // 启动粒子效果
    private void startParticleEffects(int type) {
        // Type 1 is red packets, 2 is flowers, 3 is snowflakes and 4 is gold. Any other value
        // leaves the current emitters untouched.
        switch (type) {
        case 1:  // 设置红包雨
            // Cancelling the emitter already in this slot before replacing the reference stops it
            // from running on after the field no longer points to it.
            if (psHb1 != null) {
                psHb1.cancel();
            }
            // Arguments are the activity, at most 50 live particles, the drawable, and a particle
            // lifetime of 12000 ms.
            psHb1 = new ParticleSystem(this, 50, R.mipmap.hb2, 12000);
            psHb1.setSpeedModuleAndAngleRange(0.05f, 0.25f, 0, 360);
            // The two density checks run in order, and the later one overwrites the earlier one.
            // Density 200 keeps 0.05 to 0.25. Density 260 gets 1 to 1. Density 480 first gets 1 to
            // 1 and then 0.5 to 0.7, so swapping these blocks would change the speed on
            // high-density screens.
            if(Utils.screenDensity >= 240) {
                psHb1.setSpeedModuleAndAngleRange(1f, 1f, 0, 360);
            }
            if(Utils.screenDensity >= 320) {
                psHb1.setSpeedModuleAndAngleRange(0.5f, 0.7f, 0, 360);
            }
            psHb1.setRotationSpeed(15);
            // An acceleration angle of 90 degrees points down the screen, because y grows
            // downward. That makes particles fall while their start angle spans the full 0 to 360.
            psHb1.setAcceleration(0.00004f, 90);
            // Emits 2 particles per second from 60 px above the top edge for 3600*24*1000 =
            // 86,400,000 ms, which is 24 hours and still fits in an int. With a width of 1080, x
            // is 1080/6 = 180.
            psHb1.emit(Utils.screen_Width/6, -60, 2, 3600*24*1000);
            
            if (psHb2 != null) {
                psHb2.cancel();
            }
            psHb2 = new ParticleSystem(this, 50, R.mipmap.hb4, 12000);
            psHb2.setSpeedModuleAndAngleRange(0.05f, 0.25f, 0, 360);
            if(Utils.screenDensity >= 240) {
                psHb2.setSpeedModuleAndAngleRange(1f, 1f, 0, 360);
            }
            if(Utils.screenDensity >= 320) {
                psHb2.setSpeedModuleAndAngleRange(0.5f, 0.7f, 0, 360);
            }
            psHb2.setRotationSpeed(15);
            psHb2.setAcceleration(0.00004f, 90);
            psHb2.emit(Utils.screen_Width/3, -60, 2, 3600*24*1000);
            
            if (psHb3 != null) {
                psHb3.cancel();
            }
            psHb3 = new ParticleSystem(this, 50, R.mipmap.hb1, 12000);
            psHb3.setSpeedModuleAndAngleRange(0.05f, 0.25f, 0, 360);
            if(Utils.screenDensity >= 240) {
                psHb3.setSpeedModuleAndAngleRange(1f, 1f, 0, 360);
            }
            if(Utils.screenDensity >= 320) {
                psHb3.setSpeedModuleAndAngleRange(0.5f, 0.7f, 0, 360);
            }
            psHb3.setRotationSpeed(15);
            psHb3.setAcceleration(0.00004f, 90);
            psHb3.emit(Utils.screen_Width/2, -60, 2, 3600*24*1000);
            
            if (psHb4 != null) {
                psHb4.cancel();
            }
            psHb4 = new ParticleSystem(this, 50, R.mipmap.hb2, 12000);
            psHb4.setSpeedModuleAndAngleRange(0.05f, 0.25f, 0, 360);
            if(Utils.screenDensity >= 240) {
                psHb4.setSpeedModuleAndAngleRange(1f, 1f, 0, 360);
            }
            if(Utils.screenDensity >= 320) {
                psHb4.setSpeedModuleAndAngleRange(0.5f, 0.7f, 0, 360);
            }
            psHb4.setRotationSpeed(15);
            psHb4.setAcceleration(0.00004f, 90);
            // Integer division runs before the multiply. Width 1080 gives 360*2 = 720, but width
            // 1000 gives 333*2 = 666, not 666.67.
            psHb4.emit(Utils.screen_Width/3*2, -60, 2, 3600*24*1000);
            
            if (psHb5 != null) {
                psHb5.cancel();
            }
            psHb5 = new ParticleSystem(this, 50, R.mipmap.hb4, 12000);
            psHb5.setSpeedModuleAndAngleRange(0.05f, 0.25f, 0, 360);
            if(Utils.screenDensity >= 240) {
                psHb5.setSpeedModuleAndAngleRange(1f, 1f, 0, 360);
            }
            if(Utils.screenDensity >= 320) {
                psHb5.setSpeedModuleAndAngleRange(0.5f, 0.7f, 0, 360);
            }
            psHb5.setRotationSpeed(15);
            psHb5.setAcceleration(0.00004f, 90);
            // Width 1080 gives 180*5 = 900. The six emitters for that width sit at 180, 360, 540,
            // 720, 900 and 1070.
            psHb5.emit(Utils.screen_Width/6*5, -60, 2, 3600*24*1000);
            
            if (psHb6 != null) {
                psHb6.cancel();
            }
            psHb6 = new ParticleSystem(this, 50, R.mipmap.hb1, 12000);
            psHb6.setSpeedModuleAndAngleRange(0.05f, 0.25f, 0, 360);
            if(Utils.screenDensity >= 240) {
                psHb6.setSpeedModuleAndAngleRange(1f, 1f, 0, 360);
            }
            if(Utils.screenDensity >= 320) {
                psHb6.setSpeedModuleAndAngleRange(0.5f, 0.7f, 0, 360);
            }
            psHb6.setRotationSpeed(15);
            psHb6.setAcceleration(0.00004f, 90);
            psHb6.emit(Utils.screen_Width-10, -60, 2, 3600*24*1000);
            break;
        case 2: // 设置福花雨
            if (psFh1 != null) {
                psFh1.cancel();
            }
            // The flower systems allow up to 1000 live particles with an 18000 ms lifetime, since
            // they emit 16 per second for a long stream.
            psFh1 = new ParticleSystem(this, 1000, R.mipmap.fh1, 18000);
            psFh1.setSpeedModuleAndAngleRange(0.0025f, 0.1f, 270, 0);
            psFh1.setRotationSpeed(60);
            psFh1.setAcceleration(0.000005f, 90);
            // On screens of density 240 or more, this block overwrites the speed and acceleration
            // set just above. Lower densities keep the slower defaults.
            if(Utils.screenDensity >= 240) {
                psFh1.setSpeedModuleAndAngleRange(0.02f, 0.4f, 270, 0);
                psFh1.setAcceleration(0.000006f, 90);
            }
            // The first flower emitter sits at the top-left corner, 50 px above the screen. The
            // second mirrors it at the right edge with a different angle range.
            psFh1.emit(0, -50, 16, 3600*24*1000);
            
            if (psFh2 != null) {
                psFh2.cancel();
            }
            psFh2 = new ParticleSystem(this, 1000, R.mipmap.fh2, 18000);
            psFh2.setSpeedModuleAndAngleRange(0.0025f, 0.1f, 180, 270);
            psFh2.setRotationSpeed(60);
            psFh2.setAcceleration(0.000005f, 90);
            if(Utils.screenDensity >= 240) {
                psFh2.setSpeedModuleAndAngleRange(0.02f, 0.4f, 180, 270);
                psFh2.setAcceleration(0.000006f, 90);
            }
            // Placed 20 px in from the right edge so the emitter point stays just inside the
            // width.
            psFh2.emit(Utils.screen_Width-20, -50, 16, 3600*24*1000);
            break;
            
        case 3: // 设置雪花雨
            if (psXh1 != null) {
                psXh1.cancel();
            }
            // Here density picks one of two complete setups, not an override. Dense screens get 88
            // particles at 6 per second from 100 px above the top. Others get 50 particles at a
            // lower rate from 50 px above.
            if(Utils.screenDensity >= 240) {
                psXh1 = new ParticleSystem(this, 88, R.mipmap.snowflake83, 15000);
                psXh1.setSpeedModuleAndAngleRange(0.09f, 0.4f, 0, 360);
                psXh1.setRotationSpeed(20);
                psXh1.setAcceleration(0.000008f, 90);
                psXh1.emit(200, -100, 6, 3600*24*1000);
            } else {
                psXh1 = new ParticleSystem(this, 50, R.mipmap.snowflake83, 15000);
                psXh1.setSpeedModuleAndAngleRange(0.05f, 0.3f, 0, 110);
                psXh1.setRotationSpeed(18);
                psXh1.setAcceleration(0.000008f, 82);
                // On lower-density screens the left emitter uses a 0 to 110 degree start angle and
                // an 82 degree pull, tilting the flakes to the right.
                psXh1.emit(200, -50, 3, 3600*24*1000);
            }
            
            if (psXh2 != null) {
                psXh2.cancel();
            }
            if(Utils.screenDensity >= 240) {
                psXh2 = new ParticleSystem(this, 88, R.mipmap.snowflake43, 15000);
                psXh2.setSpeedModuleAndAngleRange(0.09f, 0.4f, 0, 360);
                psXh2.setRotationSpeed(18);
                psXh2.setAcceleration(0.000008f, 90);
                psXh2.emit(Utils.screen_Width/2, -100, 6, 3600*24*1000);
            } else {
                psXh2 = new ParticleSystem(this, 50, R.mipmap.snowflake43, 15000);
                psXh2.setSpeedModuleAndAngleRange(0.05f, 0.3f, 0, 180);
                psXh2.setRotationSpeed(18);
                psXh2.setAcceleration(0.000008f, 90);
                // The middle emitter starts 60 px above the top and keeps 6 per second even on
                // lower-density screens, unlike the two side emitters at 3.
                psXh2.emit(Utils.screen_Width/2, -60, 6, 3600*24*1000);
            }
            
            if (psXh3 != null) {
                psXh3.cancel();
            }
            if(Utils.screenDensity >= 240) {
                psXh3 = new ParticleSystem(this, 88, R.mipmap.snowflake83, 15000);
                psXh3.setSpeedModuleAndAngleRange(0.09f, 0.4f, 0, 360);
                psXh3.setRotationSpeed(20);
                psXh3.setAcceleration(0.000008f, 90);
                psXh3.emit(Utils.screen_Width-200, -100, 6, 3600*24*1000);
            } else {
                psXh3 = new ParticleSystem(this, 50, R.mipmap.snowflake83, 15000);
                psXh3.setSpeedModuleAndAngleRange(0.05f, 0.3f, 45, 140);
                psXh3.setRotationSpeed(18);
                psXh3.setAcceleration(0.000008f, 95);
                // The right emitter moves in to width minus 260 and uses a 45 to 140 degree range
                // with a 95 degree pull, so its flakes drift a little to the left.
                psXh3.emit(Utils.screen_Width-260, -50, 3, 3600*24*1000);
            }
            break;
            
        // Same emitter layout and density split as the snowflakes. The difference is the gold
        // images, a rotation speed of only 2, and a stronger 0.00001 acceleration, so the pieces
        // fall faster and spin slowly.
        case 4: // 设置金币雨
            if (psBz1 != null) {
                psBz1.cancel();
            }
            if(Utils.screenDensity >= 240) {
                psBz1 = new ParticleSystem(this, 88, R.mipmap.gold_ingot, 15000);
                psBz1.setSpeedModuleAndAngleRange(0.09f, 0.4f, 0, 360);
                psBz1.setRotationSpeed(2);
                psBz1.setAcceleration(0.00001f, 90);
                psBz1.emit(200, -100, 6, 3600*24*1000);
            } else {
                psBz1 = new ParticleSystem(this, 50, R.mipmap.gold_ingot, 15000);
                psBz1.setSpeedModuleAndAngleRange(0.05f, 0.3f, 0, 110);
                psBz1.setRotationSpeed(2);
                psBz1.setAcceleration(0.00001f, 82);
                psBz1.emit(200, -50, 3, 3600*24*1000);
            }
            
            if (psBz2 != null) {
                psBz2.cancel();
            }
            if(Utils.screenDensity >= 240) {
                psBz2 = new ParticleSystem(this, 88, R.mipmap.gold_ingot, 15000);
                psBz2.setSpeedModuleAndAngleRange(0.09f, 0.4f, 0, 360);
                psBz2.setRotationSpeed(2);
                psBz2.setAcceleration(0.00001f, 90);
                psBz2.emit(Utils.screen_Width-200, -100, 6, 3600*24*1000);
            } else {
                psBz2 = new ParticleSystem(this, 50, R.mipmap.gold_ingot, 15000);
                psBz2.setSpeedModuleAndAngleRange(0.05f, 0.3f, 45, 140);
                psBz2.setRotationSpeed(2);
                psBz2.setAcceleration(0.00001f, 95);
                psBz2.emit(Utils.screen_Width-260, -50, 3, 3600*24*1000);
            }
            
            if (psBz3 != null) {
                psBz3.cancel();
            }
            if(Utils.screenDensity >= 240) {
                // The middle gold emitter uses the coin image while the two side emitters use the
                // ingot image.
                psBz3 = new ParticleSystem(this, 88, R.mipmap.gold_coin1, 15000);
                psBz3.setSpeedModuleAndAngleRange(0.09f, 0.4f, 0, 360);
                psBz3.setRotationSpeed(2);
                psBz3.setAcceleration(0.00001f, 90);
                psBz3.emit(Utils.screen_Width/2, -100, 6, 3600*24*1000);
            } else {
                psBz3 = new ParticleSystem(this, 50, R.mipmap.gold_coin1, 15000);
                psBz3.setSpeedModuleAndAngleRange(0.05f, 0.3f, 0, 180);
                psBz3.setRotationSpeed(2);
                psBz3.setAcceleration(0.00001f, 90);
                psBz3.emit(Utils.screen_Width/2, -60, 6, 3600*24*1000);
            }
            break;
            
        // Type numbers outside 1 to 4 fall here and start nothing.
        default:
            break;
        }
    }
    
    // 从效果配置文件读取自定义粒子参数并启动：每组参数以";"分隔，组内字段以","分隔
    private void startParticleEffects(String realEffectCode) {
        // The file is found as <saveFileRootPath>/rt/effects/<realEffectCode>.txt. For example,
        // the code "abc" reads rt/effects/abc.txt under the save root.
        String str = FileDealUtil.readStringFormFile(CommUtils.saveFileRootPath +File.separator+"rt/effects/"+ realEffectCode +".txt");
        // If the text read from the file counts as empty to JHStringUtils.isEmpty, no group is
        // parsed and nothing is started.
        if(!JHStringUtils.isEmpty(str)) {
            // String.split drops trailing empty strings, so a final ";" adds no group. An empty
            // group in the middle becomes a one-field array and fails the index check below.
            String[] paticles = str.split(";");
            for(int i = 0; i < paticles.length; i++) {
                try {
                // Each group needs at least 14 comma fields, indexed 0 to 13. A shorter group
                // throws ArrayIndexOutOfBoundsException, and a non-numeric field throws
                // NumberFormatException. Either one is caught below and only that group is
                // skipped.
                String[] particle = paticles[i].split(",");
                // Field 0 is an icon path, and only its file name after the last "/" is used.
                String particle_icon = particle[0];
                // Integer fields must not have surrounding spaces, because Integer.valueOf rejects
                // them with NumberFormatException. Float.valueOf trims whitespace.
                final int max_particles = Integer.valueOf(particle[1]);
                final long time_to_live = Long.valueOf(particle[2]);
                final float speed_min = Float.valueOf(particle[3]);
                final float speed_max = Float.valueOf(particle[4]);
                final int min_angle = Integer.valueOf(particle[5]);
                final int max_angle = Integer.valueOf(particle[6]);
                final int rotation_speed  = Integer.valueOf(particle[7]);
                final float acceleration = Float.valueOf(particle[8]);
                final int acceleration_angle = Integer.valueOf(particle[9]);
                // Fields 10 and 11 are emitter positions given as percentages of the screen size,
                // held in locals rather than the x and y fields.
                int x = Integer.valueOf(particle[10]);
                int y = Integer.valueOf(particle[11]);
                // The multiply happens before the divide, so with width 1080 and x = 25 the result
                // is 27000/100 = 270. A y of -5 on a 1920-high screen gives -96, which is above
                // the top edge.
                final int emitter_x  = Utils.screen_Width * x/100;
                final int emitter_y = Utils.screen_Height * y/100;
                final int particles_per_second = Integer.valueOf(particle[12]);
                final int emiting_time = Integer.valueOf(particle[13]);
                // "img/coin.png" becomes <root>/rt/rarticle/coin.png. A name with no "/" gives
                // lastIndexOf -1, so the substring starts at 0 and the whole name is kept.
                final String iconPath = CommUtils.saveFileRootPath +"/rt/rarticle/" + particle_icon.substring(particle_icon.lastIndexOf("/")+1);
                // The loop counter is copied into a final local so the anonymous Runnable can
                // capture it.
                final int index = i;
                // This runs immediately on the calling thread for every parsed group, before that
                // group's runnable is posted. Any runnable queued by an earlier group therefore
                // runs after this call.
                cancelParticleEffects(5);
                // The parsed values are captured as finals when the runnable is created. The
                // surrounding try only covers parsing, so anything thrown inside run happens later
                // on the handler's thread, outside that catch.
                update_tip.post(new Runnable() {
                    @Override
                    public void run() {
                        // The group's position in the file chooses its slot. The first group fills
                        // psZdy1, the second fills psZdy2, and so on up to the tenth.
                        switch (index) {
                        case 0:
                            // Unlike the presets, custom emitters build particles from a bitmap
                            // made from the icon file path, and take their lifetime, rate and
                            // duration straight from the file.
                            psZdy1 = new ParticleSystem(mainActivity, max_particles, fileToBitmap(iconPath), time_to_live);
                            psZdy1.setSpeedModuleAndAngleRange(speed_min, speed_max, min_angle, max_angle);
                            psZdy1.setRotationSpeed(rotation_speed);
                            psZdy1.setAcceleration(acceleration, acceleration_angle);
                            psZdy1.emit(emitter_x, emitter_y, particles_per_second, emiting_time);
                            break;
                        case 1:
                            psZdy2 = new ParticleSystem(mainActivity, max_particles, fileToBitmap(iconPath), time_to_live);
                            psZdy2.setSpeedModuleAndAngleRange(speed_min, speed_max, min_angle, max_angle);
                            psZdy2.setRotationSpeed(rotation_speed);
                            psZdy2.setAcceleration(acceleration, acceleration_angle);
                            psZdy2.emit(emitter_x, emitter_y, particles_per_second, emiting_time);
                            break;
                        case 2:
                            psZdy3 = new ParticleSystem(mainActivity, max_particles, fileToBitmap(iconPath), time_to_live);
                            psZdy3.setSpeedModuleAndAngleRange(speed_min, speed_max, min_angle, max_angle);
                            psZdy3.setRotationSpeed(rotation_speed);
                            psZdy3.setAcceleration(acceleration, acceleration_angle);
                            psZdy3.emit(emitter_x, emitter_y, particles_per_second, emiting_time);
                            break;
                        case 3:
                            psZdy4 = new ParticleSystem(mainActivity, max_particles, fileToBitmap(iconPath), time_to_live);
                            psZdy4.setSpeedModuleAndAngleRange(speed_min, speed_max, min_angle, max_angle);
                            psZdy4.setRotationSpeed(rotation_speed);
                            psZdy4.setAcceleration(acceleration, acceleration_angle);
                            psZdy4.emit(emitter_x, emitter_y, particles_per_second, emiting_time);
                            break;
                        case 4:
                            psZdy5 = new ParticleSystem(mainActivity, max_particles, fileToBitmap(iconPath), time_to_live);
                            psZdy5.setSpeedModuleAndAngleRange(speed_min, speed_max, min_angle, max_angle);
                            psZdy5.setRotationSpeed(rotation_speed);
                            psZdy5.setAcceleration(acceleration, acceleration_angle);
                            psZdy5.emit(emitter_x, emitter_y, particles_per_second, emiting_time);
                            break;
                        case 5:
                            psZdy6 = new ParticleSystem(mainActivity, max_particles, fileToBitmap(iconPath), time_to_live);
                            psZdy6.setSpeedModuleAndAngleRange(speed_min, speed_max, min_angle, max_angle);
                            psZdy6.setRotationSpeed(rotation_speed);
                            psZdy6.setAcceleration(acceleration, acceleration_angle);
                            psZdy6.emit(emitter_x, emitter_y, particles_per_second, emiting_time);
                            break;
                        case 6:
                            psZdy7 = new ParticleSystem(mainActivity, max_particles, fileToBitmap(iconPath), time_to_live);
                            psZdy7.setSpeedModuleAndAngleRange(speed_min, speed_max, min_angle, max_angle);
                            psZdy7.setRotationSpeed(rotation_speed);
                            psZdy7.setAcceleration(acceleration, acceleration_angle);
                            psZdy7.emit(emitter_x, emitter_y, particles_per_second, emiting_time);
                            break;
                        case 7:
                            psZdy8 = new ParticleSystem(mainActivity, max_particles, fileToBitmap(iconPath), time_to_live);
                            psZdy8.setSpeedModuleAndAngleRange(speed_min, speed_max, min_angle, max_angle);
                            psZdy8.setRotationSpeed(rotation_speed);
                            psZdy8.setAcceleration(acceleration, acceleration_angle);
                            psZdy8.emit(emitter_x, emitter_y, particles_per_second, emiting_time);
                            break;
                        case 8:
                            psZdy9 = new ParticleSystem(mainActivity, max_particles, fileToBitmap(iconPath), time_to_live);
                            psZdy9.setSpeedModuleAndAngleRange(speed_min, speed_max, min_angle, max_angle);
                            psZdy9.setRotationSpeed(rotation_speed);
                            psZdy9.setAcceleration(acceleration, acceleration_angle);
                            psZdy9.emit(emitter_x, emitter_y, particles_per_second, emiting_time);
                            break;
                        case 9:
                            psZdy10 = new ParticleSystem(mainActivity, max_particles, fileToBitmap(iconPath), time_to_live);
                            psZdy10.setSpeedModuleAndAngleRange(speed_min, speed_max, min_angle, max_angle);
                            psZdy10.setRotationSpeed(rotation_speed);
                            psZdy10.setAcceleration(acceleration, acceleration_angle);
                            psZdy10.emit(emitter_x, emitter_y, particles_per_second, emiting_time);
                            break;
                            
                        // An eleventh or later group is still parsed and still triggers the cancel
                        // call, but no slot is assigned and no emitter starts.
                        default:
                            break;
                        }
                    }
                });
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                    // A malformed group starts nothing.
                }
            }
        }
    }
}
