/*
 * Draws a panel for a hole that shows the entered white-rabbit count and, when gray rabbits are
 * present, a second gray row, each with digits, a slider, a slider pointer and two digit buttons,
 * plus a hide button. Calls must come in order: setScale, then setDigitTexture, which builds every
 * child from the shifted y and from scaleY. bindBuffers must follow setScale to upload the changed
 * quad. draw needs setHole first and renders only while isActive is true.
 */
package ru.pelvivan.rabbits;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

class Select extends gObject {

	float[] squareCoords={
			-1.0f,  1.0f, 0.0f,   // top left
			-1.0f, -1.0f, 0.0f,   // bottom left
			1.0f, -1.0f, 0.0f,   // bottom right
			1.0f,  1.0f, 0.0f}; // top right

	float[] cubeTextureCoordinateData={
			0.0f, 0.0f,
			0.0f, 1.0f,
			1.0f, 1.0f,
			1.0f, 0.0f };
	float[] tMtx;

	HoleState hs;
	Texture mDigitTexture;
	int mPositionHandle;
	float marginY;
	float marginX;
	float x;
	float y;

	float pointer0InitPosX;
	float pointer0InitPosY;

	float pointer1InitPosX;
	float pointer1InitPosY;

	float scaleX;
	float scaleY;

	boolean isActive;

	final int dCount=4;

	HoleDigit[] digits;
	HideButton hideButton;
	HoleDigit[] sliderPointers;
	DigitButton[] digitButtons; // +1 -1 +1 -1
	Slider[] sliders;
	Context mContext;

	boolean isGrayPresent;

	public Select(Context context, Texture texture, boolean isGrayPresent) {
		super(context, texture);

		this.isGrayPresent=isGrayPresent;
		isActive=false;
		mContext=context;

		GLES20.glGenBuffers(3, bgVBO, 0);
		vertexVBO=bgVBO[0];
		indexVBO=bgVBO[1];
		txVBO=bgVBO[2];

		tMtx=new float[16];
		Matrix.setIdentityM(tMtx, 0);

		vertexCount=squareCoords.length/3;
		bindIndexBuffer(drawOrder, indexVBO);

		// unbind buffers
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

		marginY=0.25f;
		marginX=0.25f;
		// bottom-left corner
		y=-1.0f+2*MyGL20Renderer.relCellSizeY- marginY*MyGL20Renderer.relCellSizeY;
		x=-1.0f+marginX*MyGL20Renderer.relCellSizeX;

		// Indices 3 and 5 are the v values of the bottom-left and bottom-right vertices; setting
		// them to 0.5 limits the background to the upper half of its texture when there is no gray
		// row.
		if(!isGrayPresent) {
			cubeTextureCoordinateData[3] = 0.5f;
			cubeTextureCoordinateData[5] = 0.5f;
		}

	}

	@Override
	public float getAlpha() {
		return 0.9f;
	}

	@Override
	protected String getFragmentShader() {
		return  "precision mediump float;" + // Set the default precision to medium. We don't need as high of a
						// precision in the fragment shader.

						"uniform sampler2D u_Texture;" +
						"uniform float v_Alpha;" +

						"varying vec2 v_TexCoordinate;" +
						"void main() {" +
						"        gl_FragColor = ( texture2D(u_Texture, v_TexCoordinate));" +
						"        gl_FragColor.a *= v_Alpha;"+
						"}";
	}

	public void setHole(HoleState hs) {
		this.hs=hs;
	}

	public void initSliders() {
		// pos is top-right corner
		sliders=new Slider[2];
		Texture sTexture=new Texture(mContext, R.drawable.slider1);
		float top;
		// Without a gray row, the white row moves down one cell into the slot the gray row would
		// use.
		if(isGrayPresent)
			top=0;
		else top=MyGL20Renderer.relCellSizeY;
		float xS=x+1.25f*MyGL20Renderer.relCellSizeX;
		float yS=y-MyGL20Renderer.relCellSizeY/4;
		sliders[0]=new Slider(mContext, sTexture);
		sliders[0].setQuad(xS, yS-top);
		sliders[1]=new Slider(mContext, sTexture);
		sliders[1].setQuad(xS, yS-MyGL20Renderer.relCellSizeY);

		sliderPointers=new HoleDigit[2];
		pointer0InitPosX=x+MyGL20Renderer.relCellSizeX/2;
		pointer1InitPosX=x+MyGL20Renderer.relCellSizeX/2;

		pointer0InitPosY=y-top;
		pointer1InitPosY=y-MyGL20Renderer.relCellSizeY+MyGL20Renderer.relCellSizeY/2;

		sliderPointers[0]=new HoleDigit(mContext, mDigitTexture, -1, 8);
		sliderPointers[0].setQuad(pointer0InitPosX, pointer0InitPosY);
		// The pointer start positions are read back from the uploaded quad, and Y is multiplied by
		// scaleY, so setScale must already have run or Y becomes 0.
		pointer0InitPosX=sliderPointers[0].squareCoords[0];
		pointer0InitPosY=sliderPointers[0].squareCoords[1]*scaleY;

		sliderPointers[1]=new HoleDigit(mContext, mDigitTexture, -1, 9);
		sliderPointers[1].setQuad(pointer1InitPosX, pointer1InitPosY);
		pointer1InitPosX=sliderPointers[1].squareCoords[0];
		pointer1InitPosY=sliderPointers[1].squareCoords[1]*scaleY;

	}

	/**
	 * add is scaleY minus 1, so with scaleY 0.5 the top edge and y move from 1 to 0.5 and the
	 * bottom edge goes to -2. The top shifts with +=, so a second call shifts again.
	 */
	public void setScale(float scaleX, float scaleY) {
		this.scaleX=scaleX;
		this.scaleY=scaleY;
		float add=-1.0f+scaleY;
		y+=add;
		squareCoords[1]+=add;
		squareCoords[4]=-1.0f/scaleY;
		squareCoords[7]=-1.0f/scaleY;
		squareCoords[10]+=add;
	}


	/**
	 * Digits 2 and 3 exist only when gray rabbits are present, and draw reads them only in that
	 * case.
	 */
	public void initDigits() {

		digits=new HoleDigit[4];
		float top;
		if(isGrayPresent)
			top=0;
		else top=MyGL20Renderer.relCellSizeY;

		int x=0;
		digits[0]=new HoleDigit(mContext, mDigitTexture, -1, x);
		digits[0].setQuad(this.x, y-top);
		x++;
		digits[1]=new HoleDigit(mContext, mDigitTexture, -1, x);
		digits[1].setQuad(this.x, y-top);

		if(isGrayPresent) {
			digits[2]=new HoleDigit(mContext, mDigitTexture, -1, 0);
			digits[2].setQuad(this.x, y-MyGL20Renderer.relCellSizeY);
			digits[3]=new HoleDigit(mContext, mDigitTexture, -1, 1);
			digits[3].setQuad(this.x,y-MyGL20Renderer.relCellSizeY);
		}
	}


	/**
	 * Splits count into tens and units, so 27 gives {2, 7}; only counts from 0 to 99 yield two
	 * single digits.
	 */
	public short[] getDigits(int count) {
		short rv[]={0,0};

		rv[0]=(short)(count/10);
		rv[1]=(short)(count%10);

		return rv;
	}

	public void initDigitButtons() {
		// pos is top-right corner
		Texture texture=new Texture(mContext, R.drawable.buttonplus);

		// Without a gray row the loop stops at i == 2, so only entries 0 and 1 are filled, with
		// values 2 and 3; with a gray row the values are 0 to 3.
		digitButtons=new DigitButton[4];

		for(int i=0;i<4;i++) {
			int val;
			if(!isGrayPresent) {
				val=i+2;
				if(i==2) break;
			} else {
				val=i;
			}
			digitButtons[i]=new DigitButton(mContext, texture, val, y+MyGL20Renderer.relCellSizeY/8);
		}
	}

	/**
	 * initDigits and initSliders read mDigitTexture, so it must be stored before they run; the
	 * hide button reuses this same texture.
	 */
	public void setDigitTexture(Texture texture) {
		mDigitTexture=texture;

		initDigits();
		initSliders();
		initDigitButtons();

		float top;
		if(isGrayPresent)
			top=0;
		else top=MyGL20Renderer.relCellSizeY;
		hideButton=new HideButton(mContext, texture);
		// top is begin of select
		hideButton.setQuad(-1.0f, y+MyGL20Renderer.relCellSizeY/2-top);
	}

	public void bindBuffers() {
		bindBuffer(squareCoords, vertexVBO);
		bindBuffer(cubeTextureCoordinateData, txVBO);
	}

	@Override
	public void draw(float[] mMVPMatrix) {

		if(isActive) {

			super.draw(mMVPMatrix);

			short rv[]=getDigits(hs.enteredWhiteRabbits);
			// The tens digit is drawn only when it is nonzero, so counts under 10 show just the
			// units digit.
			if(rv[0]>0) {
				digits[0].setTexture(rv[0]);
				digits[0].draw(mMVPMatrix);
			}
			digits[1].setTexture(rv[1]);
			digits[1].draw(mMVPMatrix);
			sliders[0].draw(mMVPMatrix);
			sliderPointers[0].draw(mMVPMatrix);
			digitButtons[0].draw(mMVPMatrix);
			digitButtons[1].draw(mMVPMatrix);

			if(isGrayPresent) {
				rv=getDigits(hs.enteredGrayRabbits);
				if(rv[0]>0) {
					digits[2].setTexture(rv[0]);
					digits[2].draw(mMVPMatrix);
				}
				digits[3].setTexture(rv[1]);
				digits[3].draw(mMVPMatrix);

				sliders[1].draw(mMVPMatrix);
				sliderPointers[1].draw(mMVPMatrix);
				digitButtons[2].draw(mMVPMatrix);
				digitButtons[3].draw(mMVPMatrix);
			}
			hideButton.draw(mMVPMatrix);
		}
	}

}
