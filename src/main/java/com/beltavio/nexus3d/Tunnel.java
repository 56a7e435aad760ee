/*
 * Moves one piece through a cube-shaped world as Rajawali scene objects: a sprite plane, a cube
 * mesh stretched along its path with up to four edge lines, or both, depending on the engine's
 * display mode. An instance built with isPiece false only creates the shapes. A piece waits a
 * random number of update calls, clones engine.template's shapes, picks colors and a direction,
 * and starts on the face it moves away from. Each update moves it by pieceSpeed, fades its
 * materials in over the first ten steps and out over the last ten, and re-colors and re-places it
 * once it leaves the world bounds. release removes its objects from the scene.
 */
package com.beltavio.nexus3d;

import org.rajawali3d.Object3D;
import org.rajawali3d.animation.Animation;
import org.rajawali3d.animation.Animation3D;
import org.rajawali3d.animation.ColorAnimation3D;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Cube;
import org.rajawali3d.primitives.Line3D;
import org.rajawali3d.primitives.Plane;

import java.util.Stack;

public class Tunnel
{
	private Nexus3DEngine engine;
    public Object3D mesh;
	public Object3D sprite;
	/**
	 * Lines along the cube's four x edges; the array is allocated only for pieces, and an entry
	 * stays null when the matching engine.lineLengths value is not positive.
	 */
	public Line3D segments[];
    private Vector3 position;
    /**
     * Index into directions, chosen by pickDirection from the axes the engine enables.
     */
    private int direction;
	private Animation3D spriteAnimation;
	private Animation3D meshAnimation;
	/**
	 * Kept from the previous pick when engine.colorPairs is empty; equal start and end colors mean
	 * no color animation is started.
	 */
	private int startColor=0;
	private int endColor=0x808080;

    /**
     * Indexed by direction: 0 to 2 are +x, +y and +z, and 3 to 5 are their negatives; placeOnFace
     * and resetRotation rely on this order.
     */
    private Vector3 directions[]={
		new Vector3(1,0,0),
		new Vector3(0,1,0),
		new Vector3(0,0,1),
		new Vector3(-1,0,0),
		new Vector3(0,-1,0),
		new Vector3(0,0,-1)
	};

    /**
     * Distance from position to the mesh center along the direction, -smudgeLength/2 by integer
     * division, so the stretched mesh trails position; for example, smudgeLength 4 gives -2, and
     * the mesh spans from 4 units behind position up to position.
     */
    private int offset=0;
	/**
	 * Number of steps to cross the world; the fade-out uses the last ten steps before this count.
	 */
	private int totalSteps=0;
	/**
	 * Steps since the last placement; it is used as the fade-in index and reset when the piece
	 * leaves the world.
	 */
	private int step=0;
	/**
	 * Cycles 0 to 4 and is shared by update and refresh, so applySpriteStyle runs on every fifth
	 * call across both.
	 */
	private int tick=0;
	/**
	 * While it is positive, update only counts it down; 0 triggers cloning, after which it is -1,
	 * which marks the piece as active for update and refresh.
	 */
	private int startDelay;
		
	public Tunnel(Nexus3DEngine engine, boolean isPiece)
	{
		this.engine=engine;

        if(!isPiece)
			createNewShapes();
		else
		{
			segments=new Line3D[4];
			// For example, worldSize 10 and pieceSpeed 0.5 give 40 steps, the length of one
			// wall-to-wall crossing.
			totalSteps=(int)(2f*engine.worldSize/engine.pieceSpeed);
			// The crossing length also bounds the random start delay, so pieces appear at
			// different times instead of together.
			startDelay=engine.nextRandom((int)(2f*engine.worldSize/engine.pieceSpeed));
		}
		
	}

	/**
	 * Plays a color animation from start to end and back with no end, and returns it so that
	 * pickRandomColors and release can unregister it later.
	 */
	private Animation3D animateColor(Object3D o, int start, int end, int duration, int delay)
	{
		Animation3D animation=new ColorAnimation3D(start, end);
		animation.setTransformable3D(o);
		animation.setDurationMilliseconds(duration);
		animation.setDelayMilliseconds(delay);
		animation.setRepeatMode(Animation.RepeatMode.REVERSE_INFINITE);
		engine.getScene().registerAnimation(animation);
		animation.play();
		return animation;
	}

	private void updateSpriteVisibility(int maxAngle)
	{
		//Only show the sprite if it is close enough to the view direction
		Vector3 p=new Vector3(
			position.x+engine.cameraOffset.x, 
			position.y+engine.cameraOffset.y, 
			position.z+engine.cameraOffset.z);
		// Vector3.angle gives degrees, as the comparisons with 90 in updateMeshVisibility also
		// assume.
		if(engine.cameraPos.angle(p)>maxAngle)
			sprite.setVisible(false);
		else
			sprite.setVisible(true);
	}

	private void updateMeshVisibility(int maxAngle)
	{
		//Show the mesh when either of its ends is near the view direction, or when both ends are within 90
		//of the camera and lie on opposite sides of the 90 mark measured from the x axis or the up vector
		Vector3 p1=new Vector3(position.x+engine.cameraPos.x, position.y+engine.cameraPos.y, position.z+engine.cameraPos.z);
		Vector3 p2=new Vector3(p1.x+offset*directions[direction].x, p1.y+offset*directions[direction].y, p1.z+offset*directions[direction].z);
		if(
			engine.cameraPos.angle(p1)<maxAngle ||
			engine.cameraPos.angle(p2)<maxAngle ||
			(
				engine.cameraPos.angle(p1)<90 && 
				engine.cameraPos.angle(p2)<90 && 
				(90-engine.xAxis.angle(p1))*(90-engine.xAxis.angle(p2))<0
			) ||
			(
				engine.cameraPos.angle(p1)<90 && 
				engine.cameraPos.angle(p2)<90 && 
				(90-engine.upVector.angle(p1))*(90-engine.upVector.angle(p2))<0
			)
		)
		{
			mesh.setVisible(true);
		}
		else
			mesh.setVisible(false);
	}

	private void pickRandomColors()
	{
		if(engine.colorPairs.length>0)
		{
			int i=engine.nextRandom(engine.colorPairs.length);
			startColor=engine.colorPairs[i][0];
			endColor=engine.colorPairs[i][1];
		}
		if(mesh!=null)
		{
			mesh.setColor(startColor);
			// The old animation is unregistered before a new one may be registered, so repeated
			// placements do not keep old animations running.
			if(meshAnimation!=null)
                engine.getScene().unregisterAnimation(meshAnimation);
			if(startColor!=endColor)
			{
				meshAnimation=animateColor(mesh, startColor, endColor, engine.colorPeriod, 0);
			}
		}
		if(sprite!=null)
		{
			sprite.setColor(startColor);
			if(spriteAnimation!=null)
                engine.getScene().unregisterAnimation(spriteAnimation);
			if(startColor!=endColor)
			{
				spriteAnimation=animateColor(sprite, startColor, endColor, engine.colorPeriod, 0);
			}
		}
		// Direction changes here, so placeOnFace must follow this call, as it does in
		// reusePooledShapes and update.
		direction=pickDirection();
	}

	/**
	 * Starts the piece on the face it moves away from: for example, direction 0 (+x) starts at x =
	 * -worldSize and travels toward +x, while the other two coordinates are random grid values
	 * with a random sign.
	 */
	private void placeOnFace()
	{
		switch(direction)
		{
		case 0:
			position=new Vector3(
				-engine.worldSize,
				(1+engine.nextRandom(engine.worldDensity-1))*engine.randomSign(),
				(1+engine.nextRandom(engine.worldDensity-1))*engine.randomSign()
				);
			// No rotation is needed, because the segments are laid along the cube's local x axis,
			// which already points along +x.
			if(mesh!=null)
				mesh.setScale(engine.smudgeLength, 1, 1);
			break;
		case 1:
			position=new Vector3(
				(1+engine.nextRandom(engine.worldDensity-1))*engine.randomSign(),
				-engine.worldSize,
				(1+engine.nextRandom(engine.worldDensity-1))*engine.randomSign()
				);
			if(mesh!=null)
			{
				mesh.setScale(1, engine.smudgeLength, 1);
				// The rotation turns the cube to match the direction; resetRotation applies the
				// opposite turn before the next placement, so rotations do not pile up.
				mesh.rotate(Vector3.Axis.Z, -90);
			}
			break;
		case 2:
			position=new Vector3(
				(1+engine.nextRandom(engine.worldDensity-1))*engine.randomSign(),
				(1+engine.nextRandom(engine.worldDensity-1))*engine.randomSign(),
				-engine.worldSize
				);
			if(mesh!=null)
			{
				mesh.setScale(1, 1, engine.smudgeLength);
				mesh.rotate(Vector3.Axis.Y, 90);
			}
				break;
		case 3:
			position=new Vector3(
				engine.worldSize,
				(1+engine.nextRandom(engine.worldDensity-1))*engine.randomSign(),
				(1+engine.nextRandom(engine.worldDensity-1))*engine.randomSign()
				);
			if(mesh!=null)
			{
				mesh.setScale(engine.smudgeLength, 1, 1);
				mesh.rotate(Vector3.Axis.Z, 180);
			}
			break;
		case 4:
			position=new Vector3(
				(1+engine.nextRandom(engine.worldDensity-1))*engine.randomSign(),
				engine.worldSize,
				(1+engine.nextRandom(engine.worldDensity-1))*engine.randomSign()
				);
			if(mesh!=null)
			{
				mesh.setScale(1, engine.smudgeLength, 1);
				mesh.rotate(Vector3.Axis.Z, 90);
			}
			break;
		case 5:
			position=new Vector3(
				(1+engine.nextRandom(engine.worldDensity-1))*engine.randomSign(),
				(1+engine.nextRandom(engine.worldDensity-1))*engine.randomSign(),
				engine.worldSize
				);
			if(mesh!=null)
			{
				mesh.setScale(1, 1, engine.smudgeLength);
				mesh.rotate(Vector3.Axis.Y, -90);
			}
			break;
		}
		// The mesh center is moved offset units along the direction, while the sprite sits at
		// position itself, at the front end of the mesh.
		if(mesh!=null)
			mesh.setPosition(
				position.x+offset*directions[direction].x, 
				position.y+offset*directions[direction].y, 
				position.z+offset*directions[direction].z
				);
		if(sprite!=null)
		{
			sprite.setPosition(position);
			applySpriteStyle();
		}
	}

    /**
     * Undoes the rotation that placeOnFace applied for the current direction; direction 0 had
     * none. It has to run before pickRandomColors replaces direction, and only when mesh is
     * non-null.
     */
    private void resetRotation()
    {
        switch(direction)
        {
            case 1:
                mesh.rotate(Vector3.Axis.Z, 90);
                break;
            case 2:
                mesh.rotate(Vector3.Axis.Y, -90);
                break;
            case 3:
                mesh.rotate(Vector3.Axis.Z, 180);
                break;
            case 4:
                mesh.rotate(Vector3.Axis.Z, -90);
                break;
            case 5:
                mesh.rotate(Vector3.Axis.Y, 90);
                break;
        }
    }

	//CREATING NEW MESHES
	private void createNewShapes()
	{
		// MODE_MONO leaves out the sprite and MODE_NONE leaves out the mesh; any other mode builds
		// both.
		if(engine.displayMode!=Nexus3DEngine.MODE_MONO)
		{
            sprite = new Plane(engine.glowSize, engine.glowSize, 1, 1);
			sprite.setPosition(0,0,0);
			sprite.setMaterial(engine.glowMaterials[0]);
			sprite.setTransparent(true);
			sprite.setDoubleSided(false);
			sprite.setVisible(false);
			applySpriteStyle();
			engine.getScene().addChild(sprite);
		}
		
		if(engine.displayMode!=Nexus3DEngine.MODE_NONE)
		{
			mesh=new Cube(1f);
			
			mesh.setPosition(0,0,0);
			mesh.setMaterial(engine.ringMaterials[0]);
			offset=(-engine.smudgeLength/2);

			mesh.setTransparent(true);
			mesh.setDoubleSided(false);
			mesh.setVisible(false);
            engine.getScene().addChild(mesh);
		}	
	}
	
	
	//REUSING POOLED MESHES
	private void reusePooledShapes()
	{
		if(engine.displayMode!=Nexus3DEngine.MODE_MONO)
		{
			sprite = engine.template.sprite.clone();
			
			sprite.setPosition(0,0,0);
            engine.getScene().addChild(sprite);
		}
		if(engine.displayMode!=Nexus3DEngine.MODE_NONE)
		{
			mesh = engine.template.mesh.clone();
			
			if(engine.smudgeLength<=1)
				mesh.h(true);
			else
				mesh.h(false);
			mesh.setPosition(0,0,0);
			offset=(-engine.smudgeLength/2);
            engine.getScene().addChild(mesh);
			// Runs only for pieces, whose constructor allocated segments.
			createSegments();
		}
		pickRandomColors();
		placeOnFace();
	}
	
	
	/**
	 * Each line runs along one x edge of the unit cube, at the four y/z corner combinations. Its x
	 * scale, lineLengths[i]/smudgeLength, offsets the mesh's own stretch; for example,
	 * smudgeLength 4 and length 8 give scale 2 and x position -0.25-(2-1)/2 = -0.75. Lines start
	 * fully transparent until fadeInColors raises their alpha.
	 */
	private void createSegments()
	{
		Stack<Vector3> v=new Stack<>();
		double p[][][]={
				{{.5,.5,.5},{-.5,.5,.5}},
				{{.5,.5,-.5},{-.5,.5,-.5}},
				{{.5,-.5,-.5},{-.5,-.5,-.5}},
				{{.5,-.5,.5},{-.5,-.5,.5}}
		};
		
		for(int i=0;i<segments.length;i++)
			if(engine.lineLengths[i]>0)
			{
				// v is reused, so it is cleared before each line's two end points are pushed.
				v.removeAllElements();
				v.add(new 
                        Vector3(p[i][0]));
				v.add(new 
                        Vector3(p[i][1]));
				
				segments[i]=new Line3D(v, engine.lineThickness, engine.linesColor);
				segments[i].setMaterial(engine.lineMaterial);
				segments[i].setTransparent(true);
				segments[i].setPosition(
					-1f/engine.smudgeLength-(engine.lineLengths[i]/engine.smudgeLength-1f)/2f,
					0,
					0
					);
				segments[i].setScale(engine.lineLengths[i]/engine.smudgeLength,1,1);
				segments[i].setDoubleSided(false);
				segments[i].setAlpha(0);
				mesh.addChild(segments[i]);
			}
		
	}
		
	private void fadeInColors()
	{
		// Runs for steps 0 to 9, using step as the material index and setting line alpha to
		// step*255/10; for example, step 4 gives 102.
		mesh.setMaterial(engine.ringMaterials[step]);
		
		if(segments!=null)
			for(int i=0;i<segments.length;i++)
				if(engine.lineLengths[i]>0)
				{
					segments[i].setAlpha(step*255/10);
				}
	}
	
	private void fadeOutColors()
	{
		// The index runs from 9 down to 0 over the final steps. ringMaterials and glowMaterials
		// therefore need at least 10 entries.
		mesh.setMaterial(engine.ringMaterials[totalSteps-step]);
		
		if(segments!=null)
			for(int i=0;i<segments.length;i++)
				if(engine.lineLengths[i]>0)
				{
					// For example, totalSteps 40 and step 35 give an alpha of 5*255/10 = 127.
					segments[i].setAlpha((totalSteps-step)*255/10);
				}
	}
	
	private void applySpriteStyle()
	{
        // Turns the sprite plane toward engine.eye, using engine.upVector as its up direction.
        sprite.setLookAt(engine.eye);
        sprite.setUpAxis(engine.upVector);
	}
	
	/**
	 * Sets mesh and sprite to null, so the null checks in update, refresh and pickRandomColors
	 * skip them afterwards.
	 */
	public void release()
	{		
		if(mesh!=null)
		{
			if(meshAnimation!=null)
                engine.getScene().unregisterAnimation(meshAnimation);
			if(segments!=null)
                for(int i=0;i<segments.length;i++)
				    if(engine.lineLengths[i]>0)
				    {
					    // Only entries with a positive length were created, which matches the test
					    // in createSegments.
					    mesh.removeChild(segments[i]);
					    segments[i]=null;
				    }
			engine.getScene().removeChild(mesh);
			mesh=null;
		}
		if(sprite!=null)
		{
			if(spriteAnimation!=null)
                engine.getScene().unregisterAnimation(spriteAnimation);
            engine.getScene().removeChild(sprite);
			sprite=null;
		}
	}
	
    //MOVING THE PIECES
	public void update()
	{
		// The call that finds startDelay at 0 clones and places the shapes without moving them;
		// only later calls move the piece.
		if (startDelay>0)
		{
			startDelay--;
			return;
		} 
		else if (startDelay==0)
		{
			reusePooledShapes();
			startDelay--;
			return;
		}

        // The move happens first, so the visibility, fade and bounds checks below all use the new
        // position.
        position.x+=directions[direction].x*engine.pieceSpeed;
        position.y+=directions[direction].y*engine.pieceSpeed;
        position.z+=directions[direction].z*engine.pieceSpeed;
        if(mesh!=null)
		{
			updateMeshVisibility(engine.maxViewAngle);

			// After the fade-in, the fade-out covers the last ten steps: with totalSteps 40, the
			// index runs from 9 at step 31 down to 0 at step 40. Past totalSteps neither branch
			// runs and the material stays as it is.
			if(step<10)
				fadeInColors();
			else if(totalSteps-step<10&&totalSteps>=step)
				fadeOutColors();

			mesh.setPosition(
				position.x+offset*directions[direction].x, 
				position.y+offset*directions[direction].y, 
				position.z+offset*directions[direction].z
				);
        }
        if(sprite!=null)
        {
	        updateSpriteVisibility(engine.maxViewAngle);
			if(step<10)
				sprite.setMaterial(engine.glowMaterials[step]);
			else if(totalSteps-step<10&&totalSteps>=step)
				sprite.setMaterial(engine.glowMaterials[totalSteps-step]);

			sprite.setPosition(position);	
			//Only apply the expensive operations every 5th round
			if(tick==0)
				applySpriteStyle();
			tick=(tick+1)%5;
        }
		
		//Once the piece leaves the world on any axis, pick new colors and a new direction and place it on a face
		if(Math.abs(position.x)>engine.worldSize||
		   Math.abs(position.y)>engine.worldSize||
		   Math.abs(position.z)>engine.worldSize)
		{
			// step is raised to 1 below, so index 0 is used only on the first pass after cloning.
			step=0;
			if(mesh!=null)
                resetRotation();
			pickRandomColors();
			placeOnFace();
		}
		step++;
	}

	//Updates visibility and sprite orientation without moving the piece
	public void refresh()
	{
		// A negative startDelay means the shapes have been cloned and placed; the position check
		// also skips instances built with isPiece false.
		if(startDelay<0&&position!=null)
		{
			if(sprite!=null)
			{
				updateSpriteVisibility(engine.maxViewAngle);
				//Only apply the expensive operations every 5th round
				if(tick==0)
					applySpriteStyle();
				tick=(tick+1)%5;
			}
            if(mesh!=null)
            {
	            updateMeshVisibility(engine.maxViewAngle);
            }
		}
	}

	
	//Returns the index of a randomly chosen enabled direction
	public int pickDirection()
	{		
		int newDirection=engine.nextRandom(engine.movingAxisCount);
		int current=-1;
		int index=-1;
		while(index!=newDirection&&current<directions.length)
		{
			current++;
			if(engine.movingAxes[current])
				index++;
		}
		
		return current;
	}


}
