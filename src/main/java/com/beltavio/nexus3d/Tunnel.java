package com.beltavio.nexus3d;

import a.a.d_2;
import a.a.g.a.a_2;

import java.util.Stack;

/**
 * One moving piece that starts on a face of the world cube and travels along an axis direction. It
 * is placed on a face again once it leaves the cube. mesh or sprite may stay null depending on
 * displayMode.
 */
public class Tunnel
{
	private Nexus3DEngine scene;
    public d_2 mesh;
	public d_2 sprite;
	public a.a.i.b segments[];
    private a_2 position;
    private int direction;
	private a.a.a.b spriteAnimation;
	private a.a.a.b meshAnimation;
	private int startColor=0;
	private int endColor=0x808080;

    /**
     * The index order must match the switches in placeOnFace and resetRotation and the movingAxes
     * flags used by pickDirection.
     */
    private a_2 directions[]={
		new a_2(1,0,0),
		new a_2(0,1,0),
		new a_2(0,0,1),
		new a_2(-1,0,0),
		new a_2(0,-1,0),
		new a_2(0,0,-1)
	};

    private int offset=0;
	private int totalSteps=0;
	private int step=0;
	private int tick=0;
	/**
	 * Counts down once per update. At 0 the shapes are taken from the pool, and from -1 on the
	 * piece moves.
	 */
	private int startDelay;
		
	public Tunnel(Nexus3DEngine s, boolean demo)
	{
		scene=s;

        if(!demo)
			createNewShapes();
		else
		{
			segments=new a.a.i.b[4];
			// Frames needed to cross the cube once. For example, worldSize 100 and pieceSpeed 2
			// give 100 steps. The first and last 10 steps fade.
			totalSteps=(int)(2f*scene.worldSize/scene.pieceSpeed);
			startDelay=scene.nextRandom((int)(2f*scene.worldSize/scene.pieceSpeed));
		}
		
	}

	private a.a.a.b animateColor(d_2 o, int start, int end, int duration, int delay)
	{
		a.a.a.b animation=new a.a.a.c(start, end);
		animation.a(o);
		animation.b(duration);
		animation.a(delay);
		animation.a(a.a.a.a_2.a_3.REVERSE_INFINITE);
		scene.getScene().add(animation);
		animation.f();
		return animation;
	}

	private void updateSpriteVisibility(int maxDistance)
	{
		//Only show the sprite if it is close enough to the camera
		a_2 p=new a_2(
			position.a_5+scene.cameraOffset.a_5, 
			position.b+scene.cameraOffset.b, 
			position.c+scene.cameraOffset.c);
		if(scene.cameraPos.f(p)>maxDistance)
			sprite.f(false);
		else
			sprite.f(true);
	}

	private void updateMeshVisibility(int maxDistance)
	{
		//Show the mesh when either of its ends is near the camera, or when both ends are within 90
		//of the camera and lie on opposite sides of the 90 mark measured from the x axis or the up vector
		a_2 p1=new a_2(position.a_5+scene.cameraPos.a_5, position.b+scene.cameraPos.b, position.c+scene.cameraPos.c);
		a_2 p2=new a_2(p1.a_5+offset*directions[direction].a_5, p1.b+offset*directions[direction].b, p1.c+offset*directions[direction].c);
		if(
			scene.cameraPos.f(p1)<maxDistance ||
			scene.cameraPos.f(p2)<maxDistance ||
			(
				scene.cameraPos.f(p1)<90 && 
				scene.cameraPos.f(p2)<90 && 
				(90-scene.xAxis.f(p1))*(90-scene.xAxis.f(p2))<0
			) ||
			(
				scene.cameraPos.f(p1)<90 && 
				scene.cameraPos.f(p2)<90 && 
				(90-scene.upVector.f(p1))*(90-scene.upVector.f(p2))<0
			)
		)
		{
			mesh.f(true);
		}
		else
			mesh.f(false);
	}

	private void pickRandomColors()
	{
		if(scene.colorPairs.length>0)
		{
			// Rows are [start, end]. With no pairs, the previous colors are kept.
			int i=scene.nextRandom(scene.colorPairs.length);
			startColor=scene.colorPairs[i][0];
			endColor=scene.colorPairs[i][1];
		}
		if(mesh!=null)
		{
			mesh.d(startColor);
			if(meshAnimation!=null)
                scene.getScene().remove(meshAnimation);
			if(startColor!=endColor)
			{
				meshAnimation=animateColor(mesh, startColor, endColor, scene.colorPeriod, 0);
			}
		}
		if(sprite!=null)
		{
			sprite.d(startColor);
			if(spriteAnimation!=null)
                scene.getScene().remove(spriteAnimation);
			if(startColor!=endColor)
			{
				spriteAnimation=animateColor(sprite, startColor, endColor, scene.colorPeriod, 0);
			}
		}
		// placeOnFace depends on this direction, so pickRandomColors must run before it.
		direction=pickDirection();
	}

	private void placeOnFace()
	{
		switch(direction)
		{
		case 0:
			position=new a_2(
				-scene.worldSize,
				(1+scene.nextRandom(scene.worldDensity-1))*scene.randomSign(),
				(1+scene.nextRandom(scene.worldDensity-1))*scene.randomSign()
				);
			if(mesh!=null)
				mesh.d(scene.smudgeLength, 1, 1);
			break;
		case 1:
			position=new a_2(
				(1+scene.nextRandom(scene.worldDensity-1))*scene.randomSign(),
				-scene.worldSize,
				(1+scene.nextRandom(scene.worldDensity-1))*scene.randomSign()
				);
			if(mesh!=null)
			{
				mesh.d(1, scene.smudgeLength, 1);
				// Every rotation in this switch is undone by the opposite angle in resetRotation,
				// so the two must change together.
				mesh.a(a_2.a_3.Z, -90);
			}
			break;
		case 2:
			position=new a_2(
				(1+scene.nextRandom(scene.worldDensity-1))*scene.randomSign(),
				(1+scene.nextRandom(scene.worldDensity-1))*scene.randomSign(),
				-scene.worldSize
				);
			if(mesh!=null)
			{
				mesh.d(1, 1, scene.smudgeLength);
				mesh.a(a_2.a_3.Y, 90);
			}
				break;
		case 3:
			position=new a_2(
				scene.worldSize,
				(1+scene.nextRandom(scene.worldDensity-1))*scene.randomSign(),
				(1+scene.nextRandom(scene.worldDensity-1))*scene.randomSign()
				);
			if(mesh!=null)
			{
				mesh.d(scene.smudgeLength, 1, 1);
				mesh.a(a_2.a_3.Z, 180);
			}
			break;
		case 4:
			position=new a_2(
				(1+scene.nextRandom(scene.worldDensity-1))*scene.randomSign(),
				scene.worldSize,
				(1+scene.nextRandom(scene.worldDensity-1))*scene.randomSign()
				);
			if(mesh!=null)
			{
				mesh.d(1, scene.smudgeLength, 1);
				mesh.a(a_2.a_3.Z, 90);
			}
			break;
		case 5:
			position=new a_2(
				(1+scene.nextRandom(scene.worldDensity-1))*scene.randomSign(),
				(1+scene.nextRandom(scene.worldDensity-1))*scene.randomSign(),
				scene.worldSize
				);
			if(mesh!=null)
			{
				mesh.d(1, 1, scene.smudgeLength);
				mesh.a(a_2.a_3.Y, -90);
			}
			break;
		}
		// The mesh sits offset units along the direction. With an int smudgeLength of 7, offset is
		// -3.
		if(mesh!=null)
			mesh.a(
				position.a_5+offset*directions[direction].a_5, 
				position.b+offset*directions[direction].b, 
				position.c+offset*directions[direction].c
				);
		if(sprite!=null)
		{
			sprite.a(position);
			applySpriteStyle();
		}
	}

    /**
     * Reverses the rotation that placeOnFace applied for the current direction. Direction 0
     * applies none.
     */
    private void resetRotation()
    {
        switch(direction)
        {
            case 1:
                mesh.a(a_2.a_3.Z, 90);
                break;
            case 2:
                mesh.a(a_2.a_3.Y, -90);
                break;
            case 3:
                mesh.a(a_2.a_3.Z, 180);
                break;
            case 4:
                mesh.a(a_2.a_3.Z, -90);
                break;
            case 5:
                mesh.a(a_2.a_3.Y, 90);
                break;
        }
    }

	//CREATING NEW MESHES
	private void createNewShapes()
	{
		if(scene.displayMode!=Nexus3DEngine.MODE_MONO)
		{
            sprite = new a.a.i.c(scene.glowSize, scene.glowSize, 1, 1);
			sprite.a(0,0,0);
			sprite.a(scene.glowScenes[0]);
			sprite.d(true);
			sprite.b(false);
			sprite.f(false);
			applySpriteStyle();
			scene.getScene().add(sprite);
		}
		
		if(scene.displayMode!=Nexus3DEngine.MODE_NONE)
		{
			mesh=new a.a.i.a_2(1f);
			
			mesh.a(0,0,0);
			mesh.a(scene.ringScenes[0]);
			offset=(-scene.smudgeLength/2);

			mesh.d(true);
			mesh.b(false);
			mesh.f(false);
            scene.getScene().add(mesh);
		}	
	}
	
	
	//REUSING POOLED MESHES
	private void reusePooledShapes()
	{
		if(scene.displayMode!=Nexus3DEngine.MODE_MONO)
		{
			sprite = scene.backdrop.sprite.s();
			
			sprite.a(0,0,0);
            scene.getScene().add(sprite);
		}
		if(scene.displayMode!=Nexus3DEngine.MODE_NONE)
		{
			mesh = scene.backdrop.mesh.s();
			
			if(scene.smudgeLength<=1)
				mesh.h(true);
			else
				mesh.h(false);
			mesh.a(0,0,0);
			offset=(-scene.smudgeLength/2);
            scene.getScene().add(mesh);
			createSegments();
		}
		pickRandomColors();
		placeOnFace();
	}
	
	
	private void createSegments()
	{
		Stack<a_2> v=new Stack<>();
		double p[][][]={
				{{.5,.5,.5},{-.5,.5,.5}},
				{{.5,.5,-.5},{-.5,.5,-.5}},
				{{.5,-.5,-.5},{-.5,-.5,-.5}},
				{{.5,-.5,.5},{-.5,-.5,.5}}
		};
		
		for(int i=0;i<segments.length;i++)
			if(scene.lineLengths[i]>0)
			{
				v.removeAllElements();
				v.add(new 
                        a_2(p[i][0]));
				v.add(new 
                        a_2(p[i][1]));
				
				segments[i]=new a.a.i.b(v, scene.lineThickness, scene.linesColor);
				segments[i].a(scene.lineScene);
				segments[i].d(true);
				segments[i].a(
					-1f/scene.smudgeLength-(scene.lineLengths[i]/scene.smudgeLength-1f)/2f,
					0,
					0
					);
				segments[i].d(scene.lineLengths[i]/scene.smudgeLength,1,1);
				segments[i].b(false);
				segments[i].c(0);
				mesh.b(segments[i]);
			}
		
	}
		
	private void fadeInColors()
	{
		mesh.a(scene.ringScenes[step]);
		
		if(segments!=null)
			for(int i=0;i<segments.length;i++)
				if(scene.lineLengths[i]>0)
				{
					// Alpha rises as step*255/10, so steps 0 to 9 give 0 to 229.
					segments[i].c(step*255/10);
				}
	}
	
	private void fadeOutColors()
	{
		// The index runs from 9 down to 0 over the final steps. ringScenes and glowScenes
		// therefore need at least 10 entries.
		mesh.a(scene.ringScenes[totalSteps-step]);
		
		if(segments!=null)
			for(int i=0;i<segments.length;i++)
				if(scene.lineLengths[i]>0)
				{
					segments[i].c((totalSteps-step)*255/10);
				}
	}
	
	private void applySpriteStyle()
	{
        sprite.b(scene.eye);
        sprite.d(scene.upVector);
	}
	
	/**
	 * After this, update and refresh skip the shapes because mesh and sprite are null.
	 */
	public void release()
	{		
		if(mesh!=null)
		{
			if(meshAnimation!=null)
                scene.getScene().remove(meshAnimation);
			if(segments!=null)
                for(int i=0;i<segments.length;i++)
				    if(scene.lineLengths[i]>0)
				    {
					    mesh.c(segments[i]);
					    segments[i]=null;
				    }
			scene.getScene().remove(mesh);
			mesh=null;
		}
		if(sprite!=null)
		{
			if(spriteAnimation!=null)
                scene.getScene().remove(spriteAnimation);
            scene.getScene().remove(sprite);
			sprite=null;
		}
	}
	
    //MOVING THE PIECES
	public void update()
	{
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

        position.a_5+=directions[direction].a_5*scene.pieceSpeed;
        position.b+=directions[direction].b*scene.pieceSpeed;
        position.c+=directions[direction].c*scene.pieceSpeed;
        if(mesh!=null)
		{
			updateMeshVisibility(scene.frameRate);

			if(step<10)
				fadeInColors();
			else if(totalSteps-step<10&&totalSteps>=step)
				fadeOutColors();

			mesh.a(
				position.a_5+offset*directions[direction].a_5, 
				position.b+offset*directions[direction].b, 
				position.c+offset*directions[direction].c
				);
        }
        if(sprite!=null)
        {
	        updateSpriteVisibility(scene.frameRate);
			if(step<10)
				sprite.a(scene.glowScenes[step]);
			else if(totalSteps-step<10&&totalSteps>=step)
				sprite.a(scene.glowScenes[totalSteps-step]);

			sprite.a(position);	
			//Only apply the expensive operations every 5th round
			if(tick==0)
				applySpriteStyle();
			tick=(tick+1)%5;
        }
		
		//Once the piece leaves the world on any axis, pick new colors and a new direction and place it on a face
		if(Math.abs(position.a_5)>scene.worldSize||
		   Math.abs(position.b)>scene.worldSize||
		   Math.abs(position.c)>scene.worldSize)
		{
			// step ends this call at 1 because of the increment below.
			step=0;
			// This must run before pickRandomColors changes direction. Otherwise the old rotation
			// is not undone and the rotations stack.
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
		// startDelay below 0 means reusePooledShapes has run. position stays null until the first
		// placeOnFace.
		if(startDelay<0&&position!=null)
		{
			if(sprite!=null)
			{
				updateSpriteVisibility(scene.frameRate);
				//Only apply the expensive operations every 5th round
				if(tick==0)
					applySpriteStyle();
				tick=(tick+1)%5;
			}
            if(mesh!=null)
            {
	            updateMeshVisibility(scene.frameRate);
            }
		}
	}

	
	//Returns the index of a randomly chosen enabled direction
	public int pickDirection()
	{		
		int newDirection=scene.nextRandom(scene.movingAxisCount);
		int current=-1;
		int index=-1;
		while(index!=newDirection&&current<directions.length)
		{
			current++;
			if(scene.movingAxes[current])
				index++;
		}
		
		return current;
	}


}
