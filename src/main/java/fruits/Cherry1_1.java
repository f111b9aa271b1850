/*
 * A Robocode robot whose work is done in onScannedRobot: it locks the radar on the scanned enemy,
 * aims at a linear extrapolation of the enemy's position, and drives toward the enemy's position
 * mirrored across the field. It fires when the gun is cool and the enemy's energy has just dropped
 * by 0 to 3, or in two other cases. Fields carry the previous scan's position and energy between
 * calls, and onBulletHit adjusts the counters that set fire power.
 */
package fruits;

import java.awt.Color;

import robocode.AdvancedRobot;
import robocode.BulletHitEvent;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

public class Cherry1_1 extends AdvancedRobot {
	double enemyX;
	double enemyY;
	double previousEnemyX;
	double previousEnemyY;
	double futureEnemyX;
	double futureEnemyY;

	double previousEnergy = 100;
	
	/**
	 * These starting counts give an initial fire power of 1/(36/9) = 0.25.
	 */
	double bulletsFired = 36;
	double bulletsHit = 1;

	private void goTo(double x, double y) {
		x -= (int) getX();
		y -= (int) getY();
		double gotoAngle = Math.atan2(x, y);
		setTurnRightRadians(Math.tan(gotoAngle - getHeadingRadians()));
		// A negative cosine, for a target behind, makes the distance negative so the robot backs
		// up instead of turning around.
		setAhead(Math.hypot(x, y) * Math.cos(gotoAngle - getHeadingRadians()));
	}

	private void aimAt(double x, double y) {
		double gunTurnAngle = Utils.normalAbsoluteAngle(Math.atan2(x - getX(),
				y - getY()));
		setTurnGunRightRadians(Utils.normalRelativeAngle(gunTurnAngle
				- getGunHeadingRadians()));
	}

	private void getEnemyPosition(double distance, double absoluteBearing) {
		enemyX = getX() + distance * Math.sin(absoluteBearing);
		enemyY = getY() + distance * Math.cos(absoluteBearing);
	}

	// Linear prediction from the enemy's movement since the previous scan
	private void getFuturePosition(long time) {
		futureEnemyX = enemyX + (enemyX - previousEnemyX) * time;
		futureEnemyY = enemyY + (enemyY - previousEnemyY) * time;
	}

	public void run() {
		setAdjustRadarForGunTurn(true);
		setAdjustGunForRobotTurn(true);
		setTurnRadarRight(Double.POSITIVE_INFINITY);
		setColors(Color.red, Color.red, Color.red);
		while (true) {
			scan();
		}
	}

	public void onScannedRobot(ScannedRobotEvent e) {
		double radarTurn = getHeadingRadians() + e.getBearingRadians()
				- getRadarHeadingRadians();
		// The 1.9 factor overshoots the enemy so the radar keeps sweeping across it.
		setTurnRadarRightRadians(1.9 * Utils.normalRelativeAngle(radarTurn));

		// Fire power grows with the hit ratio, capped at 3
		double firePower =  Math.min(bulletsHit/(bulletsFired/9), 3);
		// Ticks for a bullet to arrive, using bullet speed 20 - 3 * power; at power 0.25 and
		// distance 385 that is 385/19.25 = 20.
		long time = (long) (e.getDistance() / (20 - firePower * 3));

		getEnemyPosition(e.getDistance(),
				e.getBearingRadians() + getHeadingRadians());
		getFuturePosition(time);
		aimAt(futureEnemyX, futureEnemyY);

		// Head for the point mirrored from the enemy across the field
		goTo(800 - enemyX, 600 - enemyY);

		if (getGunHeat() == 0) {
			double changeInEnergy = previousEnergy - e.getEnergy();
			if ((changeInEnergy > 0 && changeInEnergy <= 3)
					|| bulletsFired == 1 || e.getEnergy() <= 5) {
				fire(firePower);
				bulletsFired += 1;
			}
		}
		previousEnergy = e.getEnergy();
		previousEnemyX = enemyX;
		previousEnemyY = enemyY;
	}

	public void onBulletHit(BulletHitEvent e) {
		bulletsHit += 1;
		// After two hits the counters reset to 1 and 1, so the next fire power is 1/(1/9) = 9,
		// capped at 3.
		if (bulletsHit == 3) {
			bulletsHit = 1;
			bulletsFired = 1;
		}
	}
}
