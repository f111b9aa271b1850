/*
 * Runs one two-round Robocode battle between Cherry1_1 and SittingDuck before any test runs, and a
 * battle listener records each turn's observations in static fields that the tests then check.
 * Robot index 0 is treated as Cherry and index 1 as the duck.
 */
package fruits;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;
import java.util.*;

import org.junit.BeforeClass;
import org.junit.Test;

import robocode.control.*;
import robocode.control.events.*;
import robocode.control.snapshot.*;
import robocode.util.Utils;

public class Cherry1_1Test {
	static int[] colors, hits = new int[2];
	static int radarTurns, radarLocked;
	/**
	 * Per round, {turns from turn 100 on, those turns where Cherry was within 20 of the mirrored
	 * point}.
	 */
	static int[][] nearTurns = new int[2][2];
	/**
	 * Each entry is {round, power, duck energy when the bullet first appeared, hits already made
	 * that round}.
	 */
	static List<double[]> shots = new ArrayList<>();
	/**
	 * Bullet ids make sure each bullet is recorded once and each hit is counted once, because a
	 * bullet shows up in many snapshots.
	 */
	static Set<Integer> firedBullets = new HashSet<>(), hitBullets = new HashSet<>();

	@BeforeClass
	public static void battle() {
		System.setProperty("ROBOTPATH", "target/classes");
		RobocodeEngine engine = new RobocodeEngine(new File("target"));
		engine.addBattleListener(new BattleAdaptor() {
			public void onTurnEnded(TurnEndedEvent e) {
				ITurnSnapshot turn = e.getTurnSnapshot();
				IRobotSnapshot cherry = turn.getRobots()[0], duck = turn.getRobots()[1];
				int round = turn.getRound();
				colors = new int[] { cherry.getBodyColor(), cherry.getGunColor(), cherry.getRadarColor() };
				if (turn.getTurn() > 20) {
					// atan2(dx, dy) gives a Robocode heading, measured clockwise from north.
					double bearing = Math.atan2(duck.getX() - cherry.getX(), duck.getY() - cherry.getY());
					radarTurns++;
					if (Math.abs(Utils.normalRelativeAngle(bearing - cherry.getRadarHeading())) < Math.PI / 4)
						radarLocked++;
				}
				if (turn.getTurn() >= 100) {
					nearTurns[round][0]++;
					// The point is the duck reflected through the field centre. For example, a
					// duck at (500,500) gives (300,100).
					if (Math.hypot(800 - duck.getX() - cherry.getX(), 600 - duck.getY() - cherry.getY()) < 20)
						nearTurns[round][1]++;
				}
				for (IBulletSnapshot bullet : turn.getBullets()) {
					if (bullet.getOwnerIndex() != 0)
						continue;
					if (firedBullets.add(bullet.getBulletId()))
						shots.add(new double[] { round, bullet.getPower(), duck.getEnergy(), hits[round] });
					if (bullet.getState() == BulletState.HIT_VICTIM && hitBullets.add(bullet.getBulletId()))
						hits[round]++;
				}
			}
		});
		RobotSpecification[] robots = engine.getLocalRepository("fruits.Cherry1_1*,sample.SittingDuck");
		RobotSetup[] setups = { new RobotSetup(400.0, 500.0, 180.0), new RobotSetup(500.0, 500.0, 0.0) };
		// Two rounds, gun cooling rate 0.1, inactivity time 100. The final true makes the call
		// wait for the battle to end.
		engine.runBattle(new BattleSpecification(new BattlefieldSpecification(800, 600), 2, 450, 0.1, 100, false, robots, setups), true);
		engine.close();
	}

	@Test
	public void startPaintsRobotRed() {
		int red = Color.red.getRGB();
		assertArrayEquals(new int[] { red, red, red }, colors);
	}

	@Test
	public void radarLocksOnEnemy() {
		// At least 90% of the sampled turns must be locked.
		assertTrue(radarLocked * 10 >= radarTurns * 9);
	}

	@Test
	public void firesOnlyAfterEnemyEnergyDrops() {
		assertFalse(shots.isEmpty());
		for (double[] shot : shots)
			assertTrue(shot[2] < 100);
	}

	@Test
	public void drivesToMirroredPoint() {
		for (int[] near : nearTurns)
			assertTrue(near[1] * 2 > near[0]);
	}

	@Test
	public void thirdHitResetsFirePower() {
		Map<Double, Double> first = new TreeMap<>(), afterThirdHit = new TreeMap<>();
		for (double[] shot : shots) {
			first.putIfAbsent(shot[0], shot[1]);
			if (shot[3] >= 3)
				afterThirdHit.putIfAbsent(shot[0], shot[1]);
		}
		// The TreeMap is keyed by round, so its values come out in round order.
		assertEquals(Collections.nCopies(2, 0.25), new ArrayList<>(first.values()));
		assertEquals(Collections.nCopies(2, 3.0), new ArrayList<>(afterThirdHit.values()));
	}
}
