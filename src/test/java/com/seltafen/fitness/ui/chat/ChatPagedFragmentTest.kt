/*
 * Exercises ChatPagedFragment under Robolectric along two paths. openChat writes the group
 * document with its pinned list straight to Firestore, starts GroupChatsRepository's listener for
 * g1 and adds the fragment itself; the pin pager tests use it. openFromHome seeds u1, the group
 * and its messages through RepositoryTestSupport and lets HomeActivity open the chat from an
 * intent; the message tests use it. Rows are read from the list's attached children, and
 * messages() reads the stored documents back to check what was written. tearDown clears the
 * storage directory property, GroupChatsRepository and Koin before the next test.
 */
package com.seltafen.fitness.ui.chat

import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.seltafen.fitness.databinding.FragmentAudioChatBinding
import com.seltafen.fitness.modules.chat.legacy.local.MessageType
import com.seltafen.fitness.modules.chat.legacy.utils.AudioChatAttachment
import com.seltafen.fitness.modules.chat.legacy.utils.AudioChatMode
import com.seltafen.fitness.modules.chat.legacy.utils.ChatUtils
import com.seltafen.repository.RepositoryTestSupport.read
import com.seltafen.repository.RepositoryTestSupport.waitFor
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.nio.file.Files
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.firestore.FirebaseFirestore
import com.seltafen.fitness.R
import com.seltafen.fitness.databinding.FragmentChatMessagesBinding
import com.seltafen.fitness.databinding.LayoutPinTabBinding
import com.seltafen.fitness.theme.Colors
import com.seltafen.fitness.theme.withAlpha
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.views.DialogPopup
import com.seltafen.repository.RepositoryTestSupport.seed
import com.seltafen.repository.RepositoryTestSupport.start
import com.seltafen.repository.core.GroupChatsRepository
import com.seltafen.repository.data.GroupPart
import com.seltafen.repository.db.entities.UserChatMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ChatPagedFragmentTest {

    private lateinit var activity: HomeActivity
    private lateinit var screen: ChatPagedFragment
    /**
     * Valid only while the fragment's view exists; the !! fails once the view is destroyed.
     */
    private val binding get() = screen._binding!!

    /**
     * Builds one pinned entry. payload adds the field its type needs, description for text and
     * link for externalLink, and the default till lies far ahead, so the pin counts as active
     * unless a test passes a past one.
     */
    private fun pin(id: String, type: String, payload: Pair<String, Any>, till: String = "2999-01-01 00:00:00") =
        mapOf("id" to id, "title" to "Pin $id", "type" to type, "active" to true,
            "_from" to "2020-01-01 00:00:00", "_till" to till, payload)

    /**
     * Writes the group document, then starts the repository's listener on g1, then opens the
     * fragment; a second of idling lets the listener's result reach the pager.
     */
    private fun openChat(vararg pins: Map<String, Any>): FragmentChatMessagesBinding {
        FirebaseFirestore.getInstance().document("groupChats/g1")
            .set(mapOf("name" to "Runners", "pinned" to pins.toList()))
        GroupChatsRepository.listenGroupChats(hashMapOf("g1" to GroupPart(read = true)))
        activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        screen = ChatPagedFragment.newInstance("g1")
        activity.supportFragmentManager.beginTransaction().add(R.id.container, screen).commitNow()
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        return binding
    }

    private fun pageTitle(position: Int): String {
        // ViewPager2 keeps its pages in an inner RecyclerView at child 0; a page's holder is found
        // only once that page has been laid out.
        val pages = binding.vpPinMessage.getChildAt(0) as RecyclerView
        val page = pages.findViewHolderForAdapterPosition(position)!!.itemView
        return page.findViewById<AppCompatTextView>(R.id.tvTitle).text.toString()
    }

    /**
     * Extra pairs are appended after message and timestamp, so reply, type or file fields ride
     * along; the text is nullable for audio messages.
     */
    private fun message(text: String?, time: Long, vararg more: Pair<String, Any>) =
        mapOf("message" to text, "timestamp" to time) + more

    /** The screen as the app opens it: HomeActivity with screen=chat, for u1, a member of g1. */
    private fun openFromHome(vararg messages: Map<String, Any?>): FragmentChatMessagesBinding {
        start()
        seed("user_profiles/u1", mapOf("enable_chat" to true, "groupPartOf" to mapOf("g1" to mapOf("read" to true))))
        // totalMessages matches the number of message documents seeded on the next line.
        seed("groupChats/g1", mapOf("name" to "Runners", "totalMessages" to messages.size))
        // Documents are named m0, m1, and so on in argument order; the reply tests point at these
        // ids.
        messages.forEachIndexed { i, data -> seed("groupChats/g1/messages/m$i", data) }
        // The extras make HomeActivity open the chat for g1 itself, instead of the test adding the
        // fragment.
        val intent = Intent(RuntimeEnvironment.getApplication(), HomeActivity::class.java)
            .putExtra("screen", "chat").putExtra("groupChatId", "g1")
        activity = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        // Idling lets the seeded documents load and the chat transaction run before the fragment
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        // The cast fails if anything other than the chat sits in the container.
        screen = activity.supportFragmentManager.findFragmentById(R.id.container) as ChatPagedFragment
        return binding
    }

    /**
     * Runs start(null) before every test; openFromHome calls start() again with its default
     * argument before it seeds anything.
     */
    @Before
    fun setUp() = start(null)

    /** Each listed row's text and, for a reply, its quote. */
    private fun row(position: Int) = binding.rvChat.findViewHolderForAdapterPosition(position)!!.itemView as ViewGroup
    /**
     * Only rows attached to the RecyclerView are listed, counted by childCount, not every item in
     * the adapter; child 1 of a row is its message text.
     */
    private fun rows() = (0 until binding.rvChat.childCount).map { (row(it).getChildAt(1) as TextView).text.toString() }

    @Test
    fun homeOpensTheChatWithItsMessagesInOrderAndItsName() {
        // The messages are seeded newest first, yet the earlier 1_700_000_000_000 message is
        // listed first, so rows follow timestamp order.
        val binding = openFromHome(message("See you there", 1_700_000_100_000), message("Run at six?", 1_700_000_000_000))
        assertEquals(listOf("Run at six?", "See you there"), rows())
        assertEquals("Runners", binding.groupNameTv.text.toString())
        assertEquals(View.VISIBLE, binding.rvChat.visibility)
        assertEquals(View.GONE, binding.placeholderTv.visibility)
        // Opened once the user's document has arrived, so their enable_chat shows the message bar.
        assertEquals(View.VISIBLE, binding.bottomView.visibility)
        // Opening the chat marks its messages read.
        assertEquals(2L, (read("user_profiles/u1")!!["groupPartOf"] as Map<*, *>).let { it["g1"] as Map<*, *> }["read_count"])
    }

    @Test
    fun sendAddsTheTypedMessageAtTheEndAndBlankSendsNothing() {
        val binding = openFromHome(message("Run at six?", 1_700_000_000_000), message("Sure", 1_700_000_100_000),
            message("Where?", 1_700_000_200_000))
        binding.etMessage.setText("See you at six")
        // Send takes the typed text; idling lets the write and the list update finish.
        binding.ivSend.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("Run at six?", "Sure", "Where?", "See you at six"), rows())
        // The input is emptied after a send.
        assertEquals("", binding.etMessage.text.toString())
        val sent = messages().single { it["message"] == "See you at six" }
        assertEquals("u1", sent["senderId"])
        // The new message's timestamp is later than the newest seeded one, 1_700_000_200_000, so
        // it sorts last.
        assertTrue((sent["timestamp"] as Long) > 1_700_000_200_000)

        // Whitespace only: no document is written and the adapter stays at four items.
        binding.etMessage.setText("  ")
        binding.ivSend.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(4, messages().size)
        assertEquals(4, binding.rvChat.adapter!!.itemCount)
    }

    /**
     * NATIVE graphics give real text measurement, so lineCount reflects how each message wraps at
     * the row's width.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun eachRowShowsItsWholeMessageAfterSends() {
        // The four seeded rows mix a reply, an audio message and a reply to an id that was never
        // seeded; three sends bring the list to seven rows, each expected on one line.
        val binding = openFromHome(message("Who joins Saturday?", 1_700_000_000_000),
            message("Me! Saving a bike", 1_700_000_100_000, "reply" to mapOf("id" to "m0", "message" to "Who joins Saturday?")),
            message(null, 1_700_000_200_000, "type" to "AUDIO", "fileName" to "rec_1.mp3", "identifier" to "a1.MP3", "duration" to 12),
            message("Ok", 1_700_000_300_000, "reply" to mapOf("id" to "zz", "message" to "Lost one")))
        listOf("Hi", "Bring water", "Fine").forEach {
            binding.etMessage.setText(it)
            binding.ivSend.performClick()
            // A second of idling per send lets each write come back and rebind the rows before the
            // next send.
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        }
        // Rows are bound again after each send; none keeps the width of what it showed before.
        assertEquals(List(7) { 1 }, (0 until 7).map { (row(it).getChildAt(1) as TextView).lineCount })
    }

    @Test
    fun aSentRecordingBecomesAnAudioMessageWhoseUploadMarksIt() {
        // A fresh temporary directory serves as storage.dir; the uploaded file is later found
        // under it at groupChats/g1/<identifier>/<fileName>.
        val storage = Files.createTempDirectory("storage").toFile()
        System.setProperty("storage.dir", storage.path)
        openFromHome(message("Run at six?", 1_700_000_000_000))
        // The recording must exist at its local path before sending; its 4_000 bytes match the
        // size passed in the attachment.
        File(ChatUtils.getChatAudioLocalPath("id1.MP3", "rec.mp3")).writeBytes(ByteArray(4_000))
        // The arguments are, as the assertions read them back: fileName, type, identifier, size
        // 4_000 and duration 5.
        screen.viewModel.sendAudioAttachment(AudioChatAttachment("rec.mp3", MessageType.AUDIO, "id1.MP3", 4_000, 5))
        // The upload counts as done once the message's uploadStatus reads 1; Firestore returns
        // whole numbers as Long.
        waitFor { messages().any { it["uploadStatus"] == 1L } }

        val audio = messages().single { it["type"] == "AUDIO" }
        assertEquals(listOf("rec.mp3", "id1.MP3", 4_000L, 5L, "u1"),
            listOf(audio["fileName"], audio["identifier"], audio["size"], audio["duration"], audio["senderId"]))
        // The stored copy holds all 4_000 bytes.
        assertEquals(4_000L, File(storage, "groupChats/g1/id1.MP3/rec.mp3").length())
        // A duration of 5 seconds is shown as "0:05".
        assertEquals("Voice message 0:05", rows().last())
    }

    @Test
    @Config(shadows = [ShadowSpeedMediaPlayer::class])
    fun aVoiceMessageRowPlaysItsUploadedFile() {
        val storage = Files.createTempDirectory("storage").toFile()
        // Puts a file where the upload of id2.MP3/rec.mp3 is stored, so the row's playback finds
        // it.
        val file = File(storage, "groupChats/g1/id2.MP3/rec.mp3").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(10)) }
        val uri = Uri.fromFile(file).toString()
        // 65_000 ms with no preparation delay, so the player shows "1:05".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(uri)),
            ShadowMediaPlayer.MediaInfo(65_000, 0))
        // Set before the chat opens, so the row resolves its file under this directory.
        System.setProperty("storage.dir", storage.path)
        openFromHome(message(null, 1_700_000_000_000, "type" to "AUDIO", "fileName" to "rec.mp3",
            "identifier" to "id2.MP3", "duration" to 65))
        // The message's own duration of 65 seconds gives the row's "1:05".
        assertEquals(listOf("Voice message 1:05"), rows())
        row(0).getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val player = screen.childFragmentManager.findFragmentById(R.id.fg_audio_chat_container)!!
        // The player receives the stored file's URI and the direct-play mode as its arguments.
        assertEquals(uri, player.requireArguments().getString(AudioChatPlayerFragment.KEY_AUDIO_FILE_PATH))
        assertEquals(AudioChatMode.DIRECT_AUDIO_PLAY, player.requireArguments().getSerializable(AudioChatPlayerFragment.KEY_DIRECT_PLAY_AUDIO))
        assertEquals("1:05", (player as AudioChatPlayerFragment)._binding!!.let { it as FragmentAudioChatBinding }.tvAudioMaxDuration.text.toString())
    }

    @Test
    fun aReplysQuoteGoesToTheQuotedMessageOrSaysItIsNotThere() {
        // Thirty plain messages one millisecond apart, all earlier than the two replies, so
        // positions 0 to 29 hold them, "Agreed" at 30 quotes m0 and "Me too" at 31 quotes an id
        // that was never seeded.
        val list = (0 until 30).map { message("Message $it", 1_700_000_000_000 + it) }
        val binding = openFromHome(*(list + message("Agreed", 1_700_000_100_000, "reply" to mapOf("id" to "m0", "message" to "Message 0"))
            + message("Me too", 1_700_000_200_000, "reply" to mapOf("id" to "gone", "message" to "Deleted"))).toTypedArray())
        val layout = binding.rvChat.layoutManager as LinearLayoutManager
        // Scrolling to the last row lays out both replies, since view holders exist only for
        // attached rows.
        binding.rvChat.scrollToPosition(31)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(31, layout.findLastVisibleItemPosition())

        // Child 0 of a reply row is its quote.
        val quote = row(30).getChildAt(0) as TextView
        assertEquals("Message 0", quote.text.toString())
        quote.performClick()
        // The list scrolls to the quoted message; two seconds of idling let the scroll finish with
        // m0 at the top.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        assertEquals(0, layout.findFirstVisibleItemPosition())

        binding.rvChat.scrollToPosition(31)
        shadowOf(Looper.getMainLooper()).idle()
        // A quote whose id has no message shows a toast and leaves no pending reply target in the
        // view model.
        row(31).getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("The replied message is not available", ShadowToast.getTextOfLatestToast())
        assertEquals(null, screen.viewModel.replyClickedPayload)
    }

    @Test
    fun backReturnsToTheDashboard() {
        val binding = openFromHome()
        // The video call and groups controls stay hidden on this screen.
        assertEquals(View.GONE, binding.clVideoCall.visibility)
        assertEquals(View.GONE, binding.clGroups.visibility)
        // Back removes the chat from the container and shows the home list again.
        binding.ivBack.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(null, activity.supportFragmentManager.findFragmentById(R.id.container))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.homeList).visibility)
    }

    /**
     * Reads every stored message document. The success listener runs on the main looper, so idling
     * is needed before returning, and the list stays empty if the read has not finished.
     */
    private fun messages(): List<Map<String, Any>> {
        var docs: List<Map<String, Any>> = emptyList()
        FirebaseFirestore.getInstance().document("groupChats/g1").collection("messages").get()
            .addOnSuccessListener { snap -> docs = snap.documents.map { it.data!! } }
        shadowOf(Looper.getMainLooper()).idle()
        return docs
    }

    @Test
    fun anEmptyChatShowsItsEmptyText() {
        val binding = openFromHome()
        // With no messages the list is hidden and the placeholder shows, while the group name
        // still loads.
        assertEquals(View.GONE, binding.rvChat.visibility)
        assertEquals("No messages to show", binding.placeholderTv.text.toString())
        assertEquals(View.VISIBLE, binding.placeholderTv.visibility)
        assertEquals("Runners", binding.groupNameTv.text.toString())
    }

    @After
    fun tearDown() {
        // Cleared so a later test does not resolve files under this test's temporary directory.
        System.clearProperty("storage.dir")
        // Clearing GroupChatsRepository keeps one test's group chat from reaching the next.
        GroupChatsRepository.clear()
        stopKoin()
    }

    @Test
    fun pagerShowsThePinsOfTheGroupChat() {
        // Two valid pins: both become pages, and the tab row shows because there is more than one.
        val binding = openChat(
            pin("a", "text", "description" to "Welcome"),
            pin("b", "externalLink", "link" to "https://example.org")
        )
        assertEquals(View.VISIBLE, binding.layoutPinMessage.visibility)
        assertEquals(View.VISIBLE, binding.tlPinMessage.visibility)
        assertEquals(View.GONE, binding.progressBar.visibility)
        assertEquals(2, binding.vpPinMessage.adapter!!.itemCount)
        assertEquals("Pin a", pageTitle(0))
    }

    @Test
    fun tabTapSelectsItsPageAndHighlightsIt() {
        val binding = openChat(
            pin("a", "text", "description" to "Welcome"),
            pin("b", "text", "description" to "Rules")
        )
        // Tapping a tab moves the pager to that tab's page.
        binding.tlPinMessage.getTabAt(1)!!.view.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, binding.vpPinMessage.currentItem)
        // Each tab keeps its LayoutPinTabBinding as its tag; the selected card has the full colour
        // and the others the same colour at 0.3 alpha.
        val card = { i: Int -> (binding.tlPinMessage.getTabAt(i)!!.tag as LayoutPinTabBinding).tabCard }
        assertEquals(Colors.iconTintProminent, card(1).cardBackgroundColor.defaultColor)
        assertEquals(Colors.iconTintProminent.withAlpha(0.3f), card(0).cardBackgroundColor.defaultColor)
    }

    @Test
    fun pinClickOpensWhatThePinHolds() {
        openChat(pin("b", "externalLink", "link" to "example.org"))
        (binding.vpPinMessage.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0)!!
            .itemView.performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("http://example.org", started.dataString)
    }

    @Test
    fun textPinClickShowsItsText() {
        openChat(pin("a", "text", "description" to "Welcome"))
        // Calls the click handler with the single pin from the view model, skipping the pager; a
        // text pin opens a DialogPopup as a child fragment.
        screen.onPinMessageClicked(screen.viewModel.pinMessagesLiveData.value!!.single())
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(screen.childFragmentManager.fragments.any { it is DialogPopup })
    }

    @Test
    fun onePinShowsTheBannerWithoutTabs() {
        // A single pin still shows the banner, but without tabs.
        val binding = openChat(pin("a", "text", "description" to "Welcome"))
        assertEquals(View.VISIBLE, binding.layoutPinMessage.visibility)
        assertEquals(View.GONE, binding.tlPinMessage.visibility)
    }

    @Test
    fun expiredAndInvalidPinsAreLeftOut() {
        // One pin ended in the past and the other has type "link" with an empty link; both are
        // dropped, so the banner is hidden and the pager is empty.
        val binding = openChat(
            pin("old", "text", "description" to "Gone", till = "2021-01-01 00:00:00"),
            pin("bad", "link", "link" to "")
        )
        assertEquals(View.GONE, binding.layoutPinMessage.visibility)
        assertEquals(0, binding.vpPinMessage.adapter!!.itemCount)
    }

    @Test
    fun progressShowsWhilePinsLoad() {
        // Here the activity is built first and the group has no pins; the progress bar shows right
        // after commitNow and hides once the looper runs the load.
        activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        FirebaseFirestore.getInstance().document("groupChats/g1").set(mapOf("name" to "Runners"))
        GroupChatsRepository.listenGroupChats(hashMapOf("g1" to GroupPart(read = true)))
        screen = ChatPagedFragment.newInstance("g1")
        activity.supportFragmentManager.beginTransaction().add(R.id.container, screen).commitNow()
        assertEquals(View.VISIBLE, binding.progressBar.visibility)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, binding.progressBar.visibility)
    }

    @Test
    fun aPageOfMessagesIsListedWithItsDate() {
        val binding = openChat()
        // Sets a page straight on the view model's live data, bypassing Firestore; each
        // UserChatMessage takes an id, a text and a timestamp.
        screen.viewModel.chatMessagesLiveData.value =
            mutableListOf(UserChatMessage("m1", "Hi", 1_700_000_000_000), UserChatMessage("m2", "Hello", 1_700_000_100_000))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(2, binding.rvChat.adapter!!.itemCount)
        assertEquals(View.VISIBLE, binding.rvChat.visibility)
        // The date bubble shows the day of the listed messages.
        assertEquals(View.VISIBLE, binding.mcvTopTime.visibility)
        assertEquals("14 Nov 2023", binding.tvTopTime.text.toString())
        // The placeholder keeps its text even while the list is shown.
        assertEquals("No messages to show", binding.placeholderTv.text.toString())
        // No signed-in user: chat is off.
        assertEquals(View.GONE, binding.bottomView.visibility)
        assertEquals(View.VISIBLE, binding.tvChatDisable.visibility)
        // Delivering a page sets isLoadMore.
        assertTrue(screen.isLoadMore)
    }

    @Test
    fun anEmptyPageHidesTheListAndItsDate() {
        val binding = openChat()
        // A null page is handled like an empty one: the list, the date bubble and mcvFab are all
        // hidden.
        screen.viewModel.chatMessagesLiveData.value = null
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(View.GONE, binding.rvChat.visibility)
        assertEquals(View.GONE, binding.mcvTopTime.visibility)
        assertEquals(View.GONE, binding.mcvFab.visibility)
    }
}
